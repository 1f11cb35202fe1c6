/*
 * Shows one music chart as a paged list and plays, collects, downloads or sets as ringtone
 * whichever row the user picks. The chart id arrives in the fragment arguments and is read in
 * onCreate; init then fetches the first page of 30 rows. Each row converts the server's QQMusic
 * records into SearchMusic.Song rows held by the adapter. onLoad appends later pages when the list
 * asks for more. Row taps hand the whole list to the play service, and the more-button dialog
 * calls collect, setRingtone or a download task; most of these actions also roll a random chance
 * of showing an ad.
 */
package com.syradex.mp3.downloader.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syradex.mp3.downloader.R;
import com.syradex.mp3.downloader.activity.BaseActivity;
import com.syradex.mp3.downloader.adapter.OnMoreClickListener;
import com.syradex.mp3.downloader.adapter.SearchMusicAdapter;
import com.syradex.mp3.downloader.application.AppConfig;
import com.syradex.mp3.downloader.enums.LoadStateEnum;
import com.syradex.mp3.downloader.executor.DownloadSearchedQQMusic;
import com.syradex.mp3.downloader.http.HttpCallback;
import com.syradex.mp3.downloader.http.HttpClient;
import com.syradex.mp3.downloader.listener.CheckNetListener;
import com.syradex.mp3.downloader.model.Music;
import com.syradex.mp3.downloader.model.QQMusic;
import com.syradex.mp3.downloader.model.SearchMusic;
import com.syradex.mp3.downloader.utils.DbUtils;
import com.syradex.mp3.downloader.utils.FileUtils;
import com.syradex.mp3.downloader.utils.MusicUtils;
import com.syradex.mp3.downloader.utils.NetworkUtils;
import com.syradex.mp3.downloader.utils.ToastUtils;
import com.syradex.mp3.downloader.utils.ViewUtils;
import com.syradex.mp3.downloader.utils.binding.Bind;
import com.syradex.mp3.downloader.widget.AutoLoadListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * One instance serves one chart; the chart is fixed by rankId and cannot change after creation.
 */
public class RankMusicFragment_two extends BaseFragment implements AdapterView.OnItemClickListener, OnMoreClickListener,
        AutoLoadListView.OnLoadListener {
    @Bind(R.id.lv_search_music_list)
    private AutoLoadListView lvSearchMusic;
    @Bind(R.id.ll_loading)
    private LinearLayout llLoading;
    @Bind(R.id.ll_load_fail)
    private LinearLayout llLoadFail;
    @Bind(R.id.tv_un_search)
    private TextView tvUnSearch;
    @Bind(R.id.tv_go)
    private TextView tv_go;

    /**
     * Holds every song row shown; taps, the more dialog and paging all read rows from here by
     * position.
     */
    private SearchMusicAdapter mAdapter;
    private String queryKey = "";
    private int adCount = 10;
    private Random random = new Random();
    private ViewGroup container;
    private View headView;
    /**
     * Chart id passed to every rankList request, for the first page and for each later page.
     */
    private int rankId;

    /**
     * Use this factory rather than the constructor, because onCreate reads rankId from the
     * arguments bundle and would fail if none were set; arguments are kept by the framework when
     * the fragment is recreated.
     */
    public static RankMusicFragment_two newInstance(int index) {
        RankMusicFragment_two rankMusicFragment = new RankMusicFragment_two();
        Bundle bundle = new Bundle();
        bundle.putInt("rankId", index);
        rankMusicFragment.setArguments(bundle);
        return rankMusicFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null unless the fragment came from newInstance, so this line relies on
        // that factory.
        rankId = getArguments().getInt("rankId");
    }

    /**
     * Creates the adapter before the first request, since the request callbacks and setListener
     * both use mAdapter.
     */
    @Override
    protected void init() {
        mAdapter = new SearchMusicAdapter(getActivity());
        lvSearchMusic.setAdapter(mAdapter);
        lvSearchMusic.setOnLoadListener(this);
        // Created here once; the ringtone flow builds its own dialog instead of reusing this one.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.loading));
        ((TextView) llLoadFail.findViewById(R.id.tv_load_fail_text)).setText(R.string.search_empty);
        // Starts the first-page request; the list stays in its loading state until the callback
        // switches it.
        rankList();
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_search_music;
    }

    @Override
    protected void setListener() {
        lvSearchMusic.setOnItemClickListener(this);
        mAdapter.setOnMoreClickListener(this);
    }

    /**
     * Loads page 1 of the chart and replaces all rows with it.
     */
    private void rankList() {
        // Page 1 with 30 rows per page; onLoad later asks for further pages with the same page
        // size.
        HttpClient.rankList(1, 30, rankId, new HttpCallback<List<QQMusic>>() {
            @Override
            public void onSuccess(List<QQMusic> qqMusics) {
                // A null or empty reply is treated the same as a failed request, so the user sees
                // the fail pane.
                if (qqMusics == null || qqMusics.size() == 0) {
                    ViewUtils.changeViewState(lvSearchMusic, llLoading, llLoadFail, LoadStateEnum.LOAD_FAIL);
                    return;
                }
                // Panes switch to success before conversion, so the list becomes visible even if
                // every record is then filtered out.
                ViewUtils.changeViewState(lvSearchMusic, llLoading, llLoadFail, LoadStateEnum.LOAD_SUCCESS);
                List<SearchMusic.Song> songs = new ArrayList<>();
                for (int i = 0; i < qqMusics.size(); i++) {
                    SearchMusic.Song song = new SearchMusic.Song();
                    song.setSongid(qqMusics.get(i).getSongid() + "");
                    song.setSongmid(qqMusics.get(i).getSongmid());
                    song.setSongname(qqMusics.get(i).getSongname());
                    String artistname = "";
                    // A null or empty singer list leaves artistname as the empty string.
                    if (qqMusics.get(i).getSinger() != null && qqMusics.get(i).getSinger().size() > 0) {
                        for (int j = 0; j < qqMusics.get(i).getSinger().size(); j++) {
                            // Joins singer names with commas and no trailing comma; singers A, B,
                            // C give "A,B,C" and a single singer A gives "A".
                            if (j < qqMusics.get(i).getSinger().size() - 1) {//最后一个歌手不添加逗号
                                artistname += qqMusics.get(i).getSinger().get(j).getName() + ",";
                            } else {
                                artistname += qqMusics.get(i).getSinger().get(j).getName();
                            }
                        }
                    }
                    song.setArtistname(artistname);
                    song.setAlbum_title(qqMusics.get(i).getAlbumname());
                    // The cover image address is built from the album mid, not the song mid.
                    song.setSongPic("http://y.gtimg.cn/music/photo_new/T002R300x300M000" + qqMusics.get(i).getAlbummid() + ".jpg");
                    // Two stream addresses are stored per song, both keyed by the song mid and
                    // AppConfig values; playback and ringtone in this file use the M500 one.
                    song.setSongPathM800("http://dl.stream.qqmusic.qq.com/M800" + song.getSongmid() + ".mp3?vkey=" + AppConfig.V_KEY + "&guid=" + AppConfig.QQ_GUID + "&fromtag=1");
                    song.setSongPathM500("http://dl.stream.qqmusic.qq.com/M500" + song.getSongmid() + ".mp3?vkey=" + AppConfig.V_KEY + "&guid=" + AppConfig.QQ_GUID + "&fromtag=1");
                    // These four checks drop fixed title and artist pairs; the match is against
                    // the joined artist string, so the same title sung by several singers is kept.
                    if ("男儿当自强".equals(song.getSongname())&&"林子祥".equals(song.getArtistname())){
                        continue;
                    }
                    if ("我真的受伤了".equals(song.getSongname())&&"张学友".equals(song.getArtistname())){
                        continue;
                    }
                    if ("你瞒我瞒".equals(song.getSongname())&&"陈柏宇".equals(song.getArtistname())){
                        continue;
                    }
                    if ("深爱着你".equals(song.getSongname())&&"陈百强".equals(song.getArtistname())){
                        continue;
                    }
                    songs.add(song);
                }

                // Clearing first makes this a full replace, so calling rankList again never
                // duplicates rows.
                mAdapter.clear();
                mAdapter.addPage(songs);
                lvSearchMusic.requestFocus();
                // The scroll to the top is posted through mHandler so it runs after this callback
                // returns and the adapter change has been handed to the list.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        lvSearchMusic.setSelection(0);
                    }
                });

            }

            @Override
            public void onFail(Exception e) {
                // A network or parse failure shows the same fail pane as an empty reply.
                ViewUtils.changeViewState(lvSearchMusic, llLoading, llLoadFail, LoadStateEnum.LOAD_FAIL);
            }
        });
    }

    private void searchMusic(String queryKey) {
        HttpClient.searchQQMusic(1, 30, queryKey, new HttpCallback<List<QQMusic>>() {
            @Override
            public void onSuccess(List<QQMusic> qqMusics) {
                if (qqMusics == null || qqMusics.size() == 0) {
                    ViewUtils.changeViewState(lvSearchMusic, llLoading, llLoadFail, LoadStateEnum.LOAD_FAIL);
                    return;
                }
                ViewUtils.changeViewState(lvSearchMusic, llLoading, llLoadFail, LoadStateEnum.LOAD_SUCCESS);
                List<SearchMusic.Song> songs = new ArrayList<>();
                for (int i = 0; i < qqMusics.size(); i++) {
                    SearchMusic.Song song = new SearchMusic.Song();
                    song.setSongid(qqMusics.get(i).getSongid() + "");
                    song.setSongmid(qqMusics.get(i).getSongmid());
                    song.setSongname(qqMusics.get(i).getSongname());
                    String artistname = "";
                    if (qqMusics.get(i).getSinger() != null && qqMusics.get(i).getSinger().size() > 0) {
                        for (int j = 0; j < qqMusics.get(i).getSinger().size(); j++) {
                            if (j < qqMusics.get(i).getSinger().size() - 1) {//最后一个歌手不添加逗号
                                artistname += qqMusics.get(i).getSinger().get(j).getName() + ",";
                            } else {
                                artistname += qqMusics.get(i).getSinger().get(j).getName();
                            }
                        }
                    }
                    song.setArtistname(artistname);
                    song.setAlbum_title(qqMusics.get(i).getAlbumname());
                    song.setSongPic("http://y.gtimg.cn/music/photo_new/T002R300x300M000" + qqMusics.get(i).getAlbummid() + ".jpg");
                    song.setSongPathM800("http://dl.stream.qqmusic.qq.com/M800" + song.getSongmid() + ".mp3?vkey=" + AppConfig.V_KEY + "&guid=" + AppConfig.QQ_GUID + "&fromtag=1");
                    song.setSongPathM500("http://dl.stream.qqmusic.qq.com/M500" + song.getSongmid() + ".mp3?vkey=" + AppConfig.V_KEY + "&guid=" + AppConfig.QQ_GUID + "&fromtag=1");
                    if ("男儿当自强".equals(song.getSongname())&&"林子祥".equals(song.getArtistname())){
                        continue;
                    }
                    if ("我真的受伤了".equals(song.getSongname())&&"张学友".equals(song.getArtistname())){
                        continue;
                    }
                    if ("你瞒我瞒".equals(song.getSongname())&&"陈柏宇".equals(song.getArtistname())){
                        continue;
                    }
                    if ("深爱着你".equals(song.getSongname())&&"陈百强".equals(song.getArtistname())){
                        continue;
                    }
                    songs.add(song);
                }

                mAdapter.clear();
                mAdapter.addPage(songs);
                lvSearchMusic.requestFocus();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        lvSearchMusic.setSelection(0);
                    }
                });

            }

            @Override
            public void onFail(Exception e) {
                ViewUtils.changeViewState(lvSearchMusic, llLoading, llLoadFail, LoadStateEnum.LOAD_FAIL);
            }
        });
    }

    /**
     * Called by the auto-loading list when the user scrolls to the end; appends the next chart
     * page below the rows already shown.
     */
    @Override
    public void onLoad() {
        // The page number is taken from the adapter, so paging follows whatever pages have been
        // added to it.
        HttpClient.rankList(mAdapter.getPageNo(), 30, rankId, new HttpCallback<List<QQMusic>>() {
            @Override
            public void onSuccess(List<QQMusic> qqMusics) {
                // An empty page only ends the load state and keeps the existing rows, which is how
                // the end of the chart is reached.
                if (qqMusics == null || qqMusics.size() == 0) {
                    lvSearchMusic.onLoadComplete();
                    return;
                }
                // Rows are converted with the same singer join and title filter as rankList, so
                // pages look alike.
                ViewUtils.changeViewState(lvSearchMusic, llLoading, llLoadFail, LoadStateEnum.LOAD_SUCCESS);
                List<SearchMusic.Song> songs = new ArrayList<>();
                for (int i = 0; i < qqMusics.size(); i++) {
                    SearchMusic.Song song = new SearchMusic.Song();
                    song.setSongid(qqMusics.get(i).getSongid() + "");
                    song.setSongmid(qqMusics.get(i).getSongmid());
                    song.setSongname(qqMusics.get(i).getSongname());
                    String artistname = "";
                    if (qqMusics.get(i).getSinger() != null && qqMusics.get(i).getSinger().size() > 0) {
                        for (int j = 0; j < qqMusics.get(i).getSinger().size(); j++) {
                            if (j < qqMusics.get(i).getSinger().size() - 1) {//最后一个歌手不添加逗号
                                artistname += qqMusics.get(i).getSinger().get(j).getName() + ",";
                            } else {
                                artistname += qqMusics.get(i).getSinger().get(j).getName();
                            }
                        }
                    }
                    song.setArtistname(artistname);
                    song.setAlbum_title(qqMusics.get(i).getAlbumname());
                    song.setSongPic("http://y.gtimg.cn/music/photo_new/T002R300x300M000" + qqMusics.get(i).getAlbummid() + ".jpg");
                    song.setSongPathM800("http://dl.stream.qqmusic.qq.com/M800" + song.getSongmid() + ".mp3?vkey=" + AppConfig.V_KEY + "&guid=" + AppConfig.QQ_GUID + "&fromtag=1");
                    song.setSongPathM500("http://dl.stream.qqmusic.qq.com/M500" + song.getSongmid() + ".mp3?vkey=" + AppConfig.V_KEY + "&guid=" + AppConfig.QQ_GUID + "&fromtag=1");
                    if ("男儿当自强".equals(song.getSongname())&&"林子祥".equals(song.getArtistname())){
                        continue;
                    }
                    if ("我真的受伤了".equals(song.getSongname())&&"张学友".equals(song.getArtistname())){
                        continue;
                    }
                    if ("你瞒我瞒".equals(song.getSongname())&&"陈柏宇".equals(song.getArtistname())){
                        continue;
                    }
                    if ("深爱着你".equals(song.getSongname())&&"陈百强".equals(song.getArtistname())){
                        continue;
                    }
                    songs.add(song);
                }
                // Appends without clearing, unlike rankList, and only then ends the load state.
                mAdapter.addPage(songs);
                lvSearchMusic.onLoadComplete();
            }

            @Override
            public void onFail(Exception e) {
                // On failure the rows stay as they were; each outcome, empty, success or failure,
                // ends with onLoadComplete.
                lvSearchMusic.onLoadComplete();
                ToastUtils.show(R.string.load_fail);
            }
        });
    }

    /**
     * Turns a tapped row into a play request for the whole visible list, starting at that row.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        final int playIndex;
        // Removes the header offset when exactly one header is attached; with a header, position 3
        // plays row 2, while position 0 maps to 0 either way.
        if (position > 0 && lvSearchMusic.getHeaderViewsCount() == 1) {
            playIndex = position - 1;
        } else {
            playIndex = position;
        }
        // Playback only starts once the network check calls next(); the ad roll below runs whether
        // or not it does.
        NetworkUtils.checkWifiAndMobile(getActivity(), new CheckNetListener() {
            @Override
            public void next() {
                // The rows are copied here, on the main thread that adds and clears them.
                final List<SearchMusic.Song> songs = new ArrayList<>(mAdapter.getmData());
                // Building Music objects and calling the play service run off the main thread; the
                // list is disabled meanwhile so a second tap cannot start a competing task.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        lvSearchMusic.setEnabled(false);
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        // Re-enables taps only after setMusicList and play have both returned.
                        lvSearchMusic.setEnabled(true);
                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        // Every row, not just the tapped one, becomes a Music entry, so the
                        // service can move through the list after the chosen track.
                        List<Music> musics = new ArrayList<>();

                        for (int i = 0; i < songs.size(); i++) {
                            SearchMusic.Song song = songs.get(i);
                            Music music = new Music();
                            music.setType(Music.Type.ONLINE);
                            music.setFrom(Music.From.QQ);
                            // The id was stored as text from a number; Integer.parseInt needs it
                            // to fit in an int, while collect parses the same text with
                            // Long.parseLong.
                            music.setSong_id(Integer.parseInt(song.getSongid()));
                            music.setSongmid(song.getSongmid());
                            music.setArtist(song.getArtistname());
                            music.setTitle(song.getSongname());
                            // Playback uses the M500 stream address; the cover path is the album
                            // image built during conversion.
                            music.setPath(song.getSongPathM500());
                            music.setCoverPath(song.getSongPic());
                            musics.add(music);
                        }
                        // The list must be set before play, because playIndex refers to a position
                        // in this new list.
                        getPlayService().setMusicList(musics);
                        getPlayService().play(playIndex);
                        return null;
                    }
                }.execute();
            }
        });
        //按一定概率弹出广告
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // nextInt returns 0 up to AD_POPUP_NUM minus 1, so with a bound of 10 the ad shows
                // on one tap in ten; a bound of 1 always gives 0 and never shows it, and a bound
                // below 1 makes nextInt throw.
                int nextInt = random.nextInt(AppConfig.AD_POPUP_NUM);//随机生成一个随机数
                if (nextInt == 1){//当随机生成的数是1时弹出广告
                    ((BaseActivity) getActivity()).loadAD();
                }
            }
        }, 0);
    }

    /**
     * Opens a per-row menu whose entries are read from the search_music_dialog array; the index of
     * the chosen entry decides the action.
     */
    @Override
    public void onMoreClick(final int position) {
        // The row is captured now, so the chosen action uses this song even if the list changes
        // before the user picks.
        final SearchMusic.Song song = mAdapter.getmData().get(position);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(song.getArtistname() + " - " + song.getSongname());
        builder.setItems(R.array.search_music_dialog, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Indexes 0, 1 and 2 must stay in the same order as the entries of the
                // search_music_dialog array; any other index does nothing.
                switch (which) {
                    case 0://收藏
                        collect(song);
                        break;
                    case 1://设为铃声
                        setRingtone(song);
                        break;
                    case 2: {//下载
                        // Starts the download task with 5 as its third argument and reports only
                        // its outcome with a toast; no progress is shown.
                        new DownloadSearchedQQMusic(getActivity(), song, 5) {
                            @Override
                            public void onPrepare() {
                            }

                            @Override
                            public void onExecuteSuccess(Void aVoid) {
                                ToastUtils.show(getString(R.string.now_download, song.getSongname()));
                            }

                            @Override
                            public void onExecuteFail(Exception e) {
                                ToastUtils.show(R.string.unable_to_download);
                            }
                        }.execute();
                        //按一定概率弹出广告
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                int nextInt = new Random().nextInt(AppConfig.AD_POPUP_NUM);//随机生成一个随机数
                                if (nextInt == 1){//当随机生成的数是1时弹出广告
                                    ((BaseActivity) getActivity()).loadAD();
                                }
                            }
                        }, 0);
                    }
                    break;

                }
            }
        });
        builder.show();
    }

    /**
     * Downloads the song into the sound directory and hands the file to MusicUtils.setRinger; on
     * Android M and later this needs the write-settings permission first.
     */
    private void setRingtone(SearchMusic.Song song) {
        // Before Android M the permission is granted at install, so the check only runs on M and
        // later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(getActivity())) {
                ToastUtils.show("The ring tone cannot be set without permission. Please grant permission");
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                // Returns without downloading; the user has to grant the permission and pick the
                // action again, which onActivityResult tells them.
                startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
                return;
            }
        }
        // A dialog of its own, apart from the mProgressDialog field; the callbacks below close it.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle("Download it locally and set it up...");
        progressDialog.setProgress(0);
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // Horizontal style with max 100 lets onProgress set a percentage directly.
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.show();
        //首先清理掉铃声目录中已存在的文件
        File[] files = new File(FileUtils.getSoundDir()).listFiles();
        // Emptying the sound directory before each download keeps only one ringtone file there.
        for (int i = 0; i < files.length; i++) {//清理全部铃声
            if (files[i].exists()){files[i].delete();}
        }
        // The file name is a fixed prefix plus the song title, so setting the same song twice
        // reuses the same name.
        HttpClient.downloadFile(song.getSongPathM500(), FileUtils.getSoundDir(), "音乐铃声_" + song.getSongname(), new HttpCallback<File>() {
            @Override
            public void onSuccess(File file) {
                progressDialog.dismiss();
                MusicUtils.setRinger(getActivity(), file);
            }

            @Override
            public void onProgress(float progress) {
                // progress is a fraction; 0.425 becomes 42 because the int cast drops the
                // fraction, and 1.0 fills the bar at 100.
                progressDialog.setProgress((int) (progress * 100));
            }

            @Override
            public void onFail(Exception e) {
                // The dialog is not cancelable, so each outcome must dismiss it here or in
                // onSuccess, or it would stay on screen.
                ToastUtils.show("设置失败");
                progressDialog.dismiss();
            }
        });
        //按一定概率弹出广告
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int nextInt = new Random().nextInt(AppConfig.AD_POPUP_NUM);//随机生成一个随机数
                if (nextInt == 1){//当随机生成的数是1时弹出广告
                    ((BaseActivity) getActivity()).loadAD();
                }
            }
        }, 0);
    }

    private void share(SearchMusic.Song song) {
    }

    /**
     * Saves the song to the collection through DbUtils, building the Music record from the row's
     * fields.
     */
    private void collect(SearchMusic.Song song) {
        Music music = new Music();
        // The id is parsed as a long here, so ids beyond the int range still parse in this path.
        music.setSong_id(Long.parseLong(song.getSongid()));
        music.setSongmid(song.getSongmid());
        music.setTitle(song.getSongname());
        music.setArtist(song.getArtistname());
        music.setSong_pic(song.getSongPic());
        // Marks the record as coming from the qq source, alongside the songmid and cover picture
        // stored with it.
        music.setSong_type("qq");
        DbUtils.collect(music);
    }

    private ProgressDialog mProgressDialog;

    private void download(final SearchMusic.Song song) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(song.getArtistname() + " - " + song.getSongname());
        builder.setItems(R.array.search_music_download, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0: {
                        new DownloadSearchedQQMusic(getActivity(), song, 5) {
                            @Override
                            public void onPrepare() {
                            }

                            @Override
                            public void onExecuteSuccess(Void aVoid) {
                                ToastUtils.show(getString(R.string.now_download, song.getSongname()));
                            }

                            @Override
                            public void onExecuteFail(Exception e) {
                                ToastUtils.show(R.string.unable_to_download);
                            }
                        }.execute();
                        //按一定概率弹出广告
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                int nextInt = new Random().nextInt(AppConfig.AD_POPUP_NUM);//随机生成一个随机数
                                if (nextInt == 1){//当随机生成的数是1时弹出广告
                                    ((BaseActivity) getActivity()).loadAD();
                                }
                            }
                        }, 0);
                    }
                    break;

                    case 1: {
                        new DownloadSearchedQQMusic(getActivity(), song, 8) {
                            @Override
                            public void onPrepare() {
                                mProgressDialog.show();
                            }

                            @Override
                            public void onExecuteSuccess(Void aVoid) {
                                mProgressDialog.cancel();
                                ToastUtils.show(getString(R.string.now_download, song.getSongname()));
                            }

                            @Override
                            public void onExecuteFail(Exception e) {
                                mProgressDialog.cancel();
                                ToastUtils.show(R.string.unable_to_download);
                            }
                        }.execute();
                        //按一定概率弹出广告
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                int nextInt = new Random().nextInt(AppConfig.AD_POPUP_NUM);//随机生成一个随机数
                                if (nextInt == 1){//当随机生成的数是1时弹出广告
                                    ((BaseActivity) getActivity()).loadAD();
                                }
                            }
                        }, 0);
                    }
                    break;
                }
            }
        });
        builder.show();
    }

    /**
     * Request code that ties the settings screen opened by setRingtone to the check in
     * onActivityResult.
     */
    private static final int REQUEST_WRITE_SETTINGS = 0x001;

    /**
     * Only reports the result of the write-settings request; the ringtone is not set automatically
     * after the permission is granted.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_WRITE_SETTINGS) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Nothing is shown if the user returns without granting, so the next ringtone
                // attempt opens the settings screen again.
                if (Settings.System.canWrite(getActivity())) {
                    //已获得写入系统设置的权限
                    ToastUtils.show("Authorization is successful, please operate again to set the ring tone");
                }
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
