/*
 * Shows online song search results in a paged list and acts on them: tapping a row queues every
 * loaded result in the play service and starts the tapped one, while a row's more menu saves,
 * downloads or sets the song as the ringtone. A search starts either from the search icon, which
 * reads the text box, or from a broadcast registered in init that reads the stored keyword from
 * Preferences. Both paths go through searchMusic, which fetches page 0 and replaces the adapter
 * contents. queryKey keeps the current query so onLoad, called by the auto-loading list at its
 * end, appends further pages of that same search. Several actions may also ask the host activity
 * to load an ad, on a random chance.
 */
package com.syradex.mp3.downloader.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syradex.mp3.downloader.R;
import com.syradex.mp3.downloader.activity.BaseActivity;
import com.syradex.mp3.downloader.activity.SearchMusicActivity;
import com.syradex.mp3.downloader.adapter.OnMoreClickListener;
import com.syradex.mp3.downloader.adapter.SearchMusicAdapter;
import com.syradex.mp3.downloader.application.AppConfig;
import com.syradex.mp3.downloader.enums.LoadStateEnum;
import com.syradex.mp3.downloader.executor.DownloadSearchedQQMusic;
import com.syradex.mp3.downloader.http.HttpCallback;
import com.syradex.mp3.downloader.http.HttpClient;
import com.syradex.mp3.downloader.listener.CheckNetListener;
import com.syradex.mp3.downloader.model.Music;
import com.syradex.mp3.downloader.model.SearchMusic;
import com.syradex.mp3.downloader.utils.DbUtils;
import com.syradex.mp3.downloader.utils.FileUtils;
import com.syradex.mp3.downloader.utils.MusicUtils;
import com.syradex.mp3.downloader.utils.NetworkUtils;
import com.syradex.mp3.downloader.utils.Preferences;
import com.syradex.mp3.downloader.utils.SystemUtils;
import com.syradex.mp3.downloader.utils.ToastUtils;
import com.syradex.mp3.downloader.utils.ViewUtils;
import com.syradex.mp3.downloader.utils.binding.Bind;
import com.syradex.mp3.downloader.widget.AutoLoadListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SearchMusicFragment_two extends BaseFragment implements AdapterView.OnItemClickListener, OnMoreClickListener, AutoLoadListView.OnLoadListener {
    /**
     * Request code for the system write-settings screen; onActivityResult matches it to know the
     * user is returning from the ringtone permission prompt.
     */
    private static final int REQUEST_WRITE_SETTINGS = 1;
    @Bind(R.id.iv_search)
    private ImageView iv_search;
    @Bind(R.id.et_text)
    private EditText et_text;
    @Bind(R.id.tv_go)
    private TextView tv_go;
    @Bind(R.id.ll_load_fail)
    private LinearLayout llLoadFail;
    @Bind(R.id.tv_un_search)
    private TextView tvUnSearch;
    @Bind(R.id.lv_search_music_list)
    private AutoLoadListView lvSearchMusic;
    @Bind(R.id.ll_loading)
    private LinearLayout llLoading;
    private SearchMusicAdapter mAdapter;
    private ProgressDialog mProgressDialog;
    /**
     * The query of the latest search; onLoad reuses it so extra pages belong to the same search,
     * and the broadcast receiver overwrites it with the stored keyword.
     */
    private String queryKey = "";
    private ViewGroup container;
    private View headView;

    private int adCount = 10;
    private Random random = new Random();
    /**
     * Kept in a field so the very object registered in init can be unregistered in onDestroy.
     */
    private RefreshSearchMusicBroadcastReceiver refreshSearchMusicBroadcastReceiver = new RefreshSearchMusicBroadcastReceiver();

    @Override
    protected void init() {
        mAdapter = new SearchMusicAdapter(getActivity());
        lvSearchMusic.setAdapter(mAdapter);
        lvSearchMusic.setOnLoadListener(this);
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.loading));
        ((TextView) llLoadFail.findViewById(R.id.tv_load_fail_text)).setText(R.string.search_empty);
        // Listens for the custom "Intent.action.search" action; the matching unregisterReceiver
        // call is in onDestroy.
        getActivity().registerReceiver(refreshSearchMusicBroadcastReceiver, new IntentFilter("Intent.action.search"));
    }

    @Override
    protected void setListener() {
        lvSearchMusic.setOnItemClickListener(this);
        mAdapter.setOnMoreClickListener(this);

        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is closed first so the results list is not hidden behind it.
                hideSoftInput(iv_search.getWindowToken());
                queryKey = et_text.getText().toString();
                // Updating queryKey before searching lets later onLoad calls page through this new
                // query.
                searchMusic(queryKey);

                ((BaseActivity) getActivity()).loadAD();
            }
        });
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_search_music;
    }

    private void hideSoftInput(IBinder token) {
        // A view that is not attached has no window token, so the call is skipped rather than
        // passing null.
        if (token != null) {
            InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Switches the screen to the loading state, requests page 0 of the results for key, and on
     * success swaps the list content for the new songs; an empty, null or failed response shows
     * the load-fail view, whose text init set to the search-empty message.
     */
    private void searchMusic(String key) {
        ViewUtils.changeViewState(lvSearchMusic, llLoading, llLoadFail, LoadStateEnum.LOADING);

        HttpClient.getMyMP3List(key, 0, new HttpCallback<List<SearchMusic.Song>>() {
            @Override
            public void onSuccess(List<SearchMusic.Song> songs) {
                if (songs == null || songs.size() == 0) {
                    ViewUtils.changeViewState(lvSearchMusic, llLoading, llLoadFail, LoadStateEnum.LOAD_FAIL);
                    return;
                }
                ViewUtils.changeViewState(lvSearchMusic, llLoading, llLoadFail, LoadStateEnum.LOAD_SUCCESS);
                // Clearing before addPage makes a new search replace the previous results instead
                // of appending to them.
                mAdapter.clear();
                mAdapter.addPage(songs);

                lvSearchMusic.requestFocus();     //滚动到顶部
                // The selection is posted so it runs after the list has taken in the new data,
                // leaving the view at the first row.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        lvSearchMusic.setSelection(0);
                    }
                });

                // Once results arrive, the prompt shown by the receiver when no keyword was stored
                // is hidden again.
                tvUnSearch.setVisibility(View.GONE);
            }

            @Override
            public void onFail(Exception e) {
                ViewUtils.changeViewState(lvSearchMusic, llLoading, llLoadFail, LoadStateEnum.LOAD_FAIL);
            }
        });
    }

    @Override
    public void onLoad() {
        // Called by the auto-loading list at its end; asks for the adapter's current page number
        // with the same queryKey and appends what comes back.
        HttpClient.getMyMP3List(queryKey, mAdapter.getPageNo(), new HttpCallback<List<SearchMusic.Song>>() {
            @Override
            public void onSuccess(List<SearchMusic.Song> songs) {
                if (songs == null || songs.size() == 0) {
                    // An empty page only ends the list's loading state; rows already shown stay as
                    // they are.
                    lvSearchMusic.onLoadComplete();
                } else {
                    ViewUtils.changeViewState(lvSearchMusic, llLoading, llLoadFail, LoadStateEnum.LOAD_SUCCESS);
                    mAdapter.addPage(songs);
                    lvSearchMusic.onLoadComplete();
                }

            }

            @Override
            public void onFail(Exception e) {
                // On failure the loading state is still ended so the list can try again on the
                // next scroll, and a toast reports the error.
                lvSearchMusic.onLoadComplete();
                ToastUtils.show(R.string.load_fail);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final int p;
        // With a single header view, list positions are one ahead of the adapter data, so tapping
        // position 3 plays song index 2; position 0 is left unchanged.
        if (position > 0 && lvSearchMusic.getHeaderViewsCount() == 1)
            p = position - 1;
        else
            p = position;

        // Playback only starts once the network check calls next().
        NetworkUtils.checkWifiAndMobile(getActivity(), new CheckNetListener() {
            @Override
            public void next() {
                // The rows are copied here, on the main thread that adds and clears them.
                final List<SearchMusic.Song> songs = new ArrayList<>(mAdapter.getmData());
                // Building Music objects runs off the main thread; onPreExecute and onPostExecute
                // run on the main thread around it.
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        // The list is disabled while the queue is built so a second tap cannot
                        // start another conversion before this one finishes.
                        lvSearchMusic.setEnabled(false); // 禁用列表
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        lvSearchMusic.setEnabled(true);
                        // Runs only after doInBackground has handed the full list to the play
                        // service, so the index p refers to the new queue.
                        getPlayService().play(p);
                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        List<Music> list = new ArrayList<Music>();
                        // Each search row becomes an online Music entry in the same order as the
                        // adapter, which keeps the tapped index valid in the queue.
                        for (int i = 0; i < songs.size(); i++) {
                            final SearchMusic.Song song = songs.get(i);
                            Music music = new Music();
                            music.setType(Music.Type.ONLINE);
                            music.setFrom(Music.From.MyMp3);
                            music.setSongmid(song.getSongmid());
                            music.setArtist(song.getArtistname());
                            music.setTitle(song.getSongname());
                            music.setPath(song.getSongPathM500());
                            music.setCoverPath(song.getSongBigPic());
                            music.setDuration(song.getDuation());
                            list.add(music);
                        }
                        getPlayService().setMusicList(list);
                        return null;
                    }
                }.execute();

            }
        });

        // A zero delay still defers the check until the current click handling has returned on
        // this thread's message loop.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // nextInt(AppConfig.AD_POPUP_NUM) equals 1 with a one-in-AD_POPUP_NUM chance; if
                // that constant were 5, values 0 to 4 are drawn and only 1 shows an ad.
                if (random.nextInt(AppConfig.AD_POPUP_NUM) == 1) {
                    ((BaseActivity) getActivity()).loadAD();
                }
            }
        }, 0);
    }


    @Override
    public void onMoreClick(int position) {
        // The position comes from the adapter's callback and indexes its data directly, with no
        // header adjustment as in onItemClick.
        final SearchMusic.Song song = mAdapter.getmData().get(position);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(song.getArtistname() + " - " + song.getSongname());
        builder.setItems(R.array.search_music_dialog, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The index follows the order of items in R.array.search_music_dialog, so
                // reordering that array changes which action each entry runs.
                switch (which) {
                    case 0:       //收藏
                        collect(song);
                        break;
                    case 1:       //设为铃声
                        setRingtone(song);
                        break;
                    case 2:       //下载
                        // Starts the download task for this song; success and failure are reported
                        // by toast, and onPrepare does nothing.
                        new DownloadSearchedQQMusic(getActivity(), song, 5) {
                            @Override
                            public void onExecuteSuccess(Void aVoid) {
                                ToastUtils.show(getString(R.string.now_download, song.getSongname()));
                            }

                            @Override
                            public void onExecuteFail(Exception e) {
                                ToastUtils.show(R.string.unable_to_download);
                            }

                            @Override
                            public void onPrepare() {

                            }
                        }.execute();

                        // Same random ad check as in onItemClick, using a new Random on each call.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (new Random().nextInt(AppConfig.AD_POPUP_NUM) == 1) {
                                    ((BaseActivity) getActivity()).loadAD();
                                }
                            }
                        }, 0);

                        break;
                }
            }
        });
        builder.show();
    }


    private void setRingtone(final SearchMusic.Song song) {
        // From API 23 the app needs the user-granted write-settings right before it can change the
        // ringtone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {     //Android6.0及以上权限要求
            boolean canWrite = Settings.System.canWrite(getActivity());
            if (!canWrite) {
                ToastUtils.show("The ring tone cannot be set without permission. Please grant permission");
                Intent ringIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                ringIntent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                // The settings screen opens for this package; when the user returns,
                // onActivityResult only reports the grant and the user must choose the action
                // again.
                startActivityForResult(ringIntent, REQUEST_WRITE_SETTINGS);
            } else {
                // A non-cancelable horizontal dialog on a 0 to 100 scale tracks the download until
                // onSuccess or onFail dismisses it.
                final ProgressDialog dialog = new ProgressDialog(getActivity());
                dialog.setTitle("Download it locally and set it up...");
                dialog.setProgress(0);
                dialog.setMax(100);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                dialog.show();

                //先删除指定目录下的文件，再下载
                File file = new File(FileUtils.getSoundDir());
                // Every file in the sound folder is deleted before the download, so the folder
                // holds only the newest ringtone file.
                File[] files = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    if (files[i].exists()) {
                        files[i].delete();
                    }
                }

                // Saves the song under a fixed prefix plus its name in the sound folder, then
                // MusicUtils.setRinger applies the downloaded file.
                HttpClient.downloadFile(song.getSongPathM500(), FileUtils.getSoundDir(), "音乐铃声_" + song.getSongname(), new HttpCallback<File>() {
                    @Override
                    public void onSuccess(File file) {
                        dialog.dismiss();
                        MusicUtils.setRinger(getActivity(), file);
                    }

                    @Override
                    public void onProgress(float progress) {
                        // A progress of 0.42 becomes 42 on the dialog's 0 to 100 bar.
                        dialog.setProgress((int) (progress *100));
                    }

                    @Override
                    public void onFail(Exception e) {
                        ToastUtils.show("设置失败");
                        dialog.dismiss();
                    }
                });

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (new Random().nextInt(AppConfig.AD_POPUP_NUM) == 1) {
                            ((BaseActivity) getActivity()).loadAD();
                        }
                    }
                }, 0);
            }
        } else {                 //Android6.0以下直接 设置
            // Below API 23 no write-settings grant is needed, so the same dialog, clean-up,
            // download and ad check run straight away.
            final ProgressDialog dialog = new ProgressDialog(getActivity());
            dialog.setTitle("Download it locally and set it up...");
            dialog.setProgress(0);
            dialog.setMax(100);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.show();

            //先删除指定目录下的文件，再下载
            File file = new File(FileUtils.getSoundDir());
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].exists()) {
                    files[i].delete();
                }
            }

            HttpClient.downloadFile(song.getSongPathM500(), FileUtils.getSoundDir(), "音乐铃声_" + song.getSongname(), new HttpCallback<File>() {
                @Override
                public void onSuccess(File file) {
                    dialog.dismiss();
                    MusicUtils.setRinger(getActivity(), file);
                }

                @Override
                public void onProgress(float progress) {
                    dialog.setProgress((int) (progress * 100));
                }

                @Override
                public void onFail(Exception e) {
                    ToastUtils.show("设置失败");
                    dialog.dismiss();
                }
            });

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (new Random().nextInt(AppConfig.AD_POPUP_NUM) == 1) {
                        ((BaseActivity) getActivity()).loadAD();
                    }
                }
            }, 0);
        }
    }

    /**
     * Copies the song's title, artist, pictures, source type name and path into a new Music and
     * stores it through DbUtils as a collected song.
     */
    private void collect(final SearchMusic.Song song) {
        final Music music = new Music();
        music.setTitle(song.getSongname());
        music.setArtist(song.getArtistname());
        music.setSong_pic(song.getSongPic());
        music.setSong_type(Music.From.MyMp3.name());
        music.setCoverPath(song.getSongBigPic());
        music.setPath(song.getSongPathM500());
        DbUtils.collect(music);
    }


    /**
     * Shows a second menu from R.array.search_music_download: entry 0 runs the same download and
     * ad check as the more menu, entry 1 opens the store detail page of another package.
     */
    private void download(final SearchMusic.Song song) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(song.getArtistname() + " - " + song.getSongname());
        builder.setItems(R.array.search_music_download, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:       //下载
                        new DownloadSearchedQQMusic(getActivity(), song, 5) {
                            @Override
                            public void onExecuteSuccess(Void aVoid) {
                                ToastUtils.show(getString(R.string.now_download, song.getSongname()));
                            }

                            @Override
                            public void onExecuteFail(Exception e) {
                                ToastUtils.show(R.string.unable_to_download);
                            }

                            @Override
                            public void onPrepare() {

                            }
                        }.execute();


                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (new Random().nextInt(AppConfig.AD_POPUP_NUM) == 1) {
                                    ((BaseActivity) getActivity()).loadAD();
                                }
                            }
                        }, 0);


                        break;
                    case 1:       //下载VIP完整版
                        // SystemUtils opens the detail page for this fixed package name.
                        SystemUtils.launchAppDetail(getActivity(), "com.dalong.mp3.downloader.vip");
                        break;
                }
            }
        });
        builder.show();
    }

    private void share(SearchMusic.Song song) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the write-settings request is handled here; the permission is checked again because
        // the returned result code is not used.
        if (requestCode == REQUEST_WRITE_SETTINGS) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean canWrite = Settings.System.canWrite(getActivity());
                if (canWrite)
                    ToastUtils.show("Authorization is successful, please operate again to set the ring tone");
            }
        }
    }

    /**
     * Inner class, so it can run searches and change views of this fragment; on each broadcast it
     * searches the stored keyword, or shows a prompt that opens SearchMusicActivity when none is
     * stored.
     */
    class RefreshSearchMusicBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String search = Preferences.getSearchKeyword();
            if (!TextUtils.isEmpty(search)) {
                queryKey = search;
                searchMusic(queryKey);
            } else {
                tvUnSearch.setVisibility(View.VISIBLE);
                tvUnSearch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(getActivity(), SearchMusicActivity.class));
                    }
                });
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in init.
        getActivity().unregisterReceiver(refreshSearchMusicBroadcastReceiver);
    }
}
