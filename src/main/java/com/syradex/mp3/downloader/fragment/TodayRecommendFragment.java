/*
 * Shows a paged list of recommended online songs and turns user actions into playback, favorites,
 * ringtone and download work. onCreateView wires the AutoLoadListView to the adapter and loads the
 * first page. The list's load callback then fetches further pages using the adapter's page number,
 * and every request ends with onLoadComplete whether it succeeds or fails. A row tap passes a
 * network check, converts the adapter's rows into Music objects on a background thread and hands
 * them to the play service. Row taps, downloads and permitted ringtone requests also roll a random
 * chance of showing an ad through the hosting BaseActivity.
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
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.syradex.mp3.downloader.R;
import com.syradex.mp3.downloader.activity.BaseActivity;
import com.syradex.mp3.downloader.adapter.OnMoreClickListener;
import com.syradex.mp3.downloader.adapter.TodayMusicAdapter;
import com.syradex.mp3.downloader.application.AppCache;
import com.syradex.mp3.downloader.application.AppConfig;
import com.syradex.mp3.downloader.executor.DownloadTodayMusic;
import com.syradex.mp3.downloader.http.HttpCallback;
import com.syradex.mp3.downloader.http.HttpClient;
import com.syradex.mp3.downloader.listener.CheckNetListener;
import com.syradex.mp3.downloader.model.DownloadInfo;
import com.syradex.mp3.downloader.model.Music;
import com.syradex.mp3.downloader.model.TodayMusic;
import com.syradex.mp3.downloader.utils.DbUtils;
import com.syradex.mp3.downloader.utils.FileUtils;
import com.syradex.mp3.downloader.utils.MusicUtils;
import com.syradex.mp3.downloader.utils.NetworkUtils;
import com.syradex.mp3.downloader.utils.ToastUtils;
import com.syradex.mp3.downloader.widget.AutoLoadListView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Lists today's recommended songs in pages of 30. Tapping a row plays it through the play service,
 * and each row's menu offers collect, ringtone and download.
 */
public class TodayRecommendFragment extends Fragment implements AutoLoadListView.OnLoadListener, OnMoreClickListener {

    /**
     * Holds the rows on screen; its getPageNo supplies the page that onLoad requests next.
     */
    private TodayMusicAdapter adapter;
    private AutoLoadListView lvMusic;
    /**
     * One dialog shared by every download: each download shows it on prepare and cancels it on
     * either outcome.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Used only by the row-tap ad roll; download and ringtone create their own Random each time.
     */
    private Random random = new Random();
    /**
     * Builds the list, registers this fragment as the adapter's more-click listener and the list's
     * load listener, and starts the first page load before returning the view.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_today_recommend, container, false);
        lvMusic = (AutoLoadListView) view.findViewById(R.id.lv_music);

        adapter = new TodayMusicAdapter(getActivity());
        adapter.setOnMoreClickListener(this);

        lvMusic.setAdapter(adapter);

        // Created once here, so later show and cancel calls from downloads act on this same
        // instance.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.loading));

        lvMusic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                NetworkUtils.checkWifiAndMobile(getActivity(), new CheckNetListener() {
                    @Override
                    public void next() {
                        // The list is disabled until the background work ends, so a second tap
                        // cannot start a competing rebuild of the play queue. The rows are copied
                        // here, on the main thread that adds and clears them.
                        final List<TodayMusic> rows = new ArrayList<>(adapter.getMusicList());
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                lvMusic.setEnabled(false);
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);
                                lvMusic.setEnabled(true);
                            }

                            @Override
                            protected Void doInBackground(Void... voids) {
                                // Each row becomes an online Music keyed by its song id parsed as
                                // int; a non-numeric id throws NumberFormatException here, on the
                                // background thread.
                                List<Music> list = new ArrayList<Music>();
                                for (int i = 0; i < rows.size(); i++) {
                                    TodayMusic item = rows.get(i);

                                    Music music = new Music();
                                    music.setType(Music.Type.ONLINE);
                                    music.setSong_id(Integer.parseInt(item.getSong_id()));
                                    music.setArtist(item.getAuthor());
                                    music.setTitle(item.getTitle());
                                    list.add(music);
                                }

                                // The whole page list is queued, not just the tapped song, and
                                // position indexes into it because rows was copied in adapter
                                // order.
                                AppCache.getPlayService().setMusicList(list);
                                AppCache.getPlayService().play(position);

                                return null;
                            }
                        }.execute();

                    }
                });


                // Posted with zero delay, so the ad roll runs after this click handler returns and
                // does not depend on the network check's outcome.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // nextInt(n) yields 0 to n-1, so only a draw of 1 shows the ad: if
                        // AD_POPUP_NUM were 5, that is one tap in five on average. The constant
                        // must be positive or nextInt throws.
                        if(random.nextInt(AppConfig.AD_POPUP_NUM)==1){
                            ((BaseActivity)getActivity()).loadAD();
                        }

                    }
                },0);

                // Logged for every tap, whether or not playback later starts.
                MobclickAgent.onEvent(getActivity(), "music_type_today");
            }
        });
        lvMusic.setOnLoadListener(this);
        getData();
        return view;
    }
    /**
     * Requests page 1 and replaces the adapter's rows; a null or empty result leaves the current
     * rows untouched.
     */
    private void getData() {
        HttpClient.getTodayRecommendList(1, 30, new HttpCallback<List<TodayMusic>>() {
            @Override
            public void onSuccess(List<TodayMusic> musics) {
                if (musics != null && musics.size() > 0) {
                    adapter.clear();
                    adapter.addPage(musics);
                }
                // Called on success and failure alike, so the list's loading state ends either
                // way.
                lvMusic.onLoadComplete();
            }
            @Override
            public void onFail(Exception e) {
                lvMusic.onLoadComplete();
            }
        });
    }
    @Override
    public void onLoad() {
        // Appends the page the adapter reports next without clearing; an empty page adds nothing
        // but still completes the load.
        HttpClient.getTodayRecommendList(adapter.getPageNo(), 30, new HttpCallback<List<TodayMusic>>() {
            @Override
            public void onSuccess(List<TodayMusic> musics) {
                if (musics != null && musics.size() > 0) {
                    adapter.addPage(musics);
                }
                lvMusic.onLoadComplete();
            }

            @Override
            public void onFail(Exception e) {
                lvMusic.onLoadComplete();
            }
        });
    }
    @Override
    public void onMoreClick(int position) {
        // The menu depends on whether an MP3 already exists at the path built from author and
        // title; when it does, the no-download item array is shown.
        final TodayMusic song = adapter.getItem(position);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(song.getTitle());

        String path = FileUtils.getMusicDir() + FileUtils.getMp3FileName(song.getAuthor(), song.getTitle());
        File file = new File(path);

        builder.setItems(file.exists() ? R.array.search_music_dialog_no_download : R.array.search_music_dialog, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the position in whichever array was shown: 0 collects, 1 sets the
                // ringtone, 2 downloads, and any other index does nothing.
                switch (which) {
                    case 0:
                        collect(song);
                        break;
                    case 1:
                        setRingtone(song);
                        break;
                    case 2:
                        download(song);
                        break;
                    default:
                        break;
                }
            }
        });
        builder.show();
    }
    /**
     * The prepare, success and fail hooks drive the shared progress dialog and a toast; cancelling
     * on both outcomes keeps the dialog from staying open.
     */
    private void download(final TodayMusic song) {

        new DownloadTodayMusic(getActivity(), song) {
            @Override
            public void onPrepare() {
                mProgressDialog.show();
            }
            @Override
            public void onExecuteSuccess(Void aVoid) {
                mProgressDialog.cancel();
                ToastUtils.show(getString(R.string.now_download, song.getTitle()));
            }
            @Override
            public void onExecuteFail(Exception e) {
                mProgressDialog.cancel();
                ToastUtils.show(R.string.unable_to_download);
            }
        }.execute();

        // Same ad roll as a row tap, queued at once rather than tied to the download's result.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(new Random().nextInt(AppConfig.AD_POPUP_NUM)==1){
                    ((BaseActivity)getActivity()).loadAD();
                }
            }
        },0);

    }
    /**
     * Builds a favorite from the row's id, title, author and large picture, tagged with source
     * type baidu. Unlike the tap handler's int parse, the id is parsed as long here.
     */
    private void collect(TodayMusic item) {
        Music music = new Music();
        music.setSong_id(Long.parseLong(item.getSong_id()));
        music.setTitle(item.getTitle());
        music.setArtist(item.getAuthor());
        music.setSong_pic(item.getPic_big());
        music.setSong_type("baidu");
        DbUtils.collect(music);
    }

    /**
     * Lets onActivityResult recognise the return from the write-settings screen.
     */
    private static final int REQUEST_WRITE_SETTINGS = 1;
    private void setRingtone(final TodayMusic song) {

        // Before API 23 (M) no runtime grant for writing settings exists, so the check
        // short-circuits to true.
        boolean settingsCanWrite = Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(getActivity());
        //如果没有写设置权限
        if (!settingsCanWrite) {
            ToastUtils.show("The ring tone cannot be set without permission. Please grant permission");
            // Sends the user to the system write-settings page for this package; no ringtone is
            // set on this path, so the action must be repeated after granting.
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
            startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
        } else {
            // A non-cancelable horizontal bar from 0 to 100, filled by the download callback; only
            // the HTTP callbacks dismiss it.
            final ProgressDialog dialog = new ProgressDialog(getActivity());
            dialog.setTitle("Download it locally and set it up...");
            dialog.setProgress(0);
            dialog.setMax(100);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.show();

            // Deletes every file in the sound directory before fetching, so earlier ringtone files
            // are removed first.
            File[] files = new File(FileUtils.getSoundDir()).listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].exists()) {
                    files[i].delete();
                }
            }

            // Two steps: fetch download info for the song id, then download its bitrate file link
            // into the sound directory under a fixed prefix plus the title.
            HttpClient.getMusicDownloadInfo(song.getSong_id(), new HttpCallback<DownloadInfo>() {
                @Override
                public void onSuccess(DownloadInfo downloadInfo) {
                    if (downloadInfo != null && downloadInfo.getBitrate() != null) {
                        String url = downloadInfo.getBitrate().getFile_link();
                        HttpClient.downloadFile(url, FileUtils.getSoundDir(), "华语音乐铃声_" + song.getTitle(), new HttpCallback<File>() {
                            @Override
                            public void onSuccess(File file) {
                                dialog.dismiss();
                                MusicUtils.setRinger(getActivity(), file);
                            }

                            @Override
                            public void onProgress(float progress) {
                                // progress arrives as a fraction, for example 0.42 becomes 42 on
                                // the bar.
                                dialog.setProgress((int) (progress * 100));
                            }

                            @Override
                            public void onFail(Exception e) {
                                ToastUtils.show("设置失败");
                                dialog.dismiss();
                            }
                        });
                    } else {
                        // Missing info or bitrate goes to the outer onFail with null, which only
                        // dismisses the dialog and shows no toast.
                        onFail(null);
                    }
                }

                @Override
                public void onFail(Exception e) {
                    dialog.dismiss();
                }
            });

            // The ad roll happens only on the permitted path, right after the request is sent.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(new Random().nextInt(AppConfig.AD_POPUP_NUM)==1){
                        ((BaseActivity)getActivity()).loadAD();
                    }
                }
            },0);
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only reports a successful grant and does not resume the ringtone; nothing is shown when
        // permission is still missing.
        if (requestCode == REQUEST_WRITE_SETTINGS){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean settingsCanWrite = Settings.System.canWrite(getActivity());
                if (settingsCanWrite) {
                    ToastUtils.show("Authorization is successful, please operate again to set the ring tone");
                }
            }
        }
    }


}
