/*
 * Shows one type of server-side song list, hot or new, fetched with Bmob queries in pages of 20.
 * Hot songs are ordered by listen count and new songs by creation time. The type is read from
 * newInstance's arguments in onCreate. onCreateView builds the base list and loads the first page;
 * swipe refresh reloads that page, and the base class's load-more calls onPullUp for the next one.
 * Tapping a row makes the loaded songs the play queue, plays the tapped song, adds one to its
 * listen_count on the server and may show an ad. The row's more button offers share, set as
 * ringtone and download.
 */
package com.syradex.mp3.downloader.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.UpdateListener;

import com.syradex.mp3.downloader.R;
import com.syradex.mp3.downloader.activity.BaseActivity;
import com.syradex.mp3.downloader.adapter.MusicHotAdapter;
import com.syradex.mp3.downloader.application.AppConfig;
import com.syradex.mp3.downloader.executor.DownloadBmobMusic;
import com.syradex.mp3.downloader.executor.PlayBmobOnlineMusic;
import com.syradex.mp3.downloader.http.HttpCallback;
import com.syradex.mp3.downloader.http.HttpClient;
import com.syradex.mp3.downloader.model.BmobMusic;
import com.syradex.mp3.downloader.model.Music;
import com.syradex.mp3.downloader.utils.FileUtils;
import com.syradex.mp3.downloader.utils.MusicUtils;
import com.syradex.mp3.downloader.utils.OnItemClickListener;
import com.syradex.mp3.downloader.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 在线音乐列表，拥有最热，最新两种类型
 */
public class MusicHotListFragmentTwo extends BaseStaggeredFragment_two implements OnItemClickListener<BmobMusic> {

    /**
     * These values are matched against the server's "type" column. Any type other than
     * TYPE_HOT_MUSIC queries the new-music list.
     */
    public static final int TYPE_HOT_MUSIC = 1;
    public static final int TYPE_NEW_MUSIC = 2;

    private int type;
    /**
     * Shared by play and download. It is created in onCreateView, so both need the view to have
     * been built.
     */
    private ProgressDialog mProgressDialog;
    private MusicHotAdapter adapter;
    /**
     * Holds the same rows as the adapter, in the same order, so the play queue matches the list on
     * screen.
     */
    private List<BmobMusic> onlineMusics = new ArrayList<>();
    private static final int REQUEST_WRITE_SETTINGS = 0x01;

    public static Fragment newInstance(int type) {
        MusicHotListFragmentTwo fragment = new MusicHotListFragmentTwo();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is set only when the fragment is made through newInstance.
        type = getArguments().getInt("type");
    }

    @Override
    protected int getLayoutID() {
        // The list layout comes from BaseStaggeredFragment_two.onCreateView, not from this id.
        return 0;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // super must run first because it creates the adapter that initData's callback fills.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.loading));
        initData();
        return rootView;
    }

    @Override
    protected void init() {

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        adapter = new MusicHotAdapter();
        adapter.setListener(this);
        return adapter;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // A linear manager selects the branch of the base scroll listener that starts loading
        // within two items of the end.
        return new LinearLayoutManager(getActivity());
    }


    private void initData() {
        BmobQuery<BmobMusic> bmobQuery = new BmobQuery<>();
        if (type == TYPE_HOT_MUSIC) {
            bmobQuery.addWhereEqualTo("type", TYPE_HOT_MUSIC);
            bmobQuery.order("-listen_count");
        } else {
            bmobQuery.addWhereEqualTo("type", TYPE_NEW_MUSIC);
            bmobQuery.order("-createdAt");
        }
        // The page size is 20. A full page is taken to mean more rows may exist.
        bmobQuery.setLimit(20);
        bmobQuery.findObjects(new FindListener<BmobMusic>() {
            @Override
            public void done(List<BmobMusic> object, BmobException e) {
                // An empty result, or a failed query with a null list, leaves the current rows in
                // place and shows the no-more-data footer.
                if (object != null && object.size() > 0) {
                    onlineMusics.clear();
                    onlineMusics.addAll(object);

                    adapter.clear();
                    adapter.addPage(object);

                    // Example: 20 results keep load-more on; 13 results mark the end of the list.
                    if (object.size() >= 20) {
                        onRefreshFinish(true);
                    } else {
                        onRefreshFinish(false);
                    }
                } else {
                    onRefreshFinish(false);
                }
                // Stops the swipe spinner in every outcome, because a pull-down refresh also ends
                // here.
                swipeRefresh.setRefreshing(false);
            }
        });

    }


    @Override
    protected void onPullDown() {
        initData();
    }

    @Override
    protected void onPullUp() {
        //查询分页数据
        BmobQuery<BmobMusic> bmobQuery = new BmobQuery<>();
        if (type == TYPE_HOT_MUSIC) {
            bmobQuery.addWhereEqualTo("type", TYPE_HOT_MUSIC);
            bmobQuery.order("-listen_count");
        } else {
            bmobQuery.addWhereEqualTo("type", TYPE_NEW_MUSIC);
            bmobQuery.order("-createdAt");
        }
        bmobQuery.setLimit(20);
        // Skips the pages already loaded, based on the adapter's page counter. Example: getIndex()
        // of 2 gives a skip of 20.
        bmobQuery.setSkip((adapter.getIndex() - 1) * 20);
        bmobQuery.findObjects(new FindListener<BmobMusic>() {
            @Override
            public void done(List<BmobMusic> object, BmobException e) {
                if (object != null && object.size() > 0) {
                    // Appended in the same order as the adapter, which keeps the queue index in
                    // line with the row position.
                    onlineMusics.addAll(object);
                    adapter.addPage(object);
                    onRefreshFinish(true);
                } else {
                    // An empty or failed page leaves isLoading set, so scrolling stops requesting
                    // more pages.
                    onRefreshFinish(false);
                }
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    @Override
    public void onItemClick(BmobMusic data, int position) {
        // The rows shown become the play queue, so next and previous go through this list.
        List<Music> queue = new ArrayList<>();
        for (BmobMusic item : onlineMusics) {
            queue.add(PlayBmobOnlineMusic.toMusic(item));
        }
        getPlayService().setMusicList(queue);
        // The queue is set before play starts, so the play service already holds the full list
        // when the song begins.
        play(data);

        data.increment("listen_count"); //播放次数加一
        // Saves the increment in the background; a failure is only logged, and the local list is
        // not changed.
        data.update(new UpdateListener() {
            @Override
            public void done(BmobException e) {
                if (e != null) {
                    Log.e("aaa", e.toString());
                }
            }
        });
        // nextInt(n) returns a value from 0 to n-1, so an ad shows about once in n taps when
        // AD_POPUP_NUM is 2 or more.
        if (new Random().nextInt(AppConfig.AD_POPUP_NUM) == 1) {
            loadAD();
        }

        if (type == TYPE_HOT_MUSIC) {
            MobclickAgent.onEvent(getActivity(), "music_type_hot");
        } else {
            MobclickAgent.onEvent(getActivity(), "music_type_new");
        }
    }

    @Override
    public void onSubItemClick(final BmobMusic data, int position, int viewId) {
        if (viewId == R.id.iv_more) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(data.getTitle());//设置标题
            String path = FileUtils.getMusicDir() + FileUtils.getMp3FileName(data.getArtist_name(), data.getTitle());
            // which is the index of the tapped entry in the hot_music_more_dialog array, so cases
            // 0, 1 and 2 follow that array's order.
            builder.setItems(R.array.hot_music_more_dialog, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            // 分享
                            share(data);
                            break;
                        case 1:
                            // 设置铃声
                            setRingtone(data.getMusic_link().getUrl(), data.getTitle());
                            break;
                        case 2:
                            //下载
                            download(data);
                            break;
                    }
                }
            });
            builder.show();
        }

    }

    /**
     * 分享
     */
    private void share(BmobMusic music) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT,
                getString(R.string.share_music, getString(R.string.app_name),
                        music.getTitle(), music.getMusic_link().getUrl()));
        startActivity(Intent.createChooser(intent, getString(R.string.share)));
    }


    /**
     * 下载（保存到手机）
     */
    private void download(final BmobMusic music) {
        // DownloadBmobMusic calls onPrepare before the work starts and one of the two result
        // callbacks at the end; the progress dialog opens and closes around them.
        DownloadBmobMusic download = new DownloadBmobMusic(getActivity(), music) {

            @Override
            public void onPrepare() {
                // 显示正在下载进度框
                mProgressDialog.show();

            }

            @Override
            public void onExecuteSuccess(Void aVoid) {
                // 提示下载完成
                mProgressDialog.cancel();

                // 提示已下载
                ToastUtils.show(getString(R.string.now_download, music.getTitle()));

            }

            @Override
            public void onExecuteFail(Exception e) {
                // 提示下载失败
                mProgressDialog.cancel();
                ToastUtils.show(R.string.unable_to_download);

            }
        };
        download.execute();


        // The ad roll runs one second after the download starts, whatever the download's result.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (new Random().nextInt(AppConfig.AD_POPUP_NUM) == 1) {
                    loadAD();
                }
            }
        }, 1000);
    }

    /**
     * 设置铃声
     */
    private void setRingtone(String url, String name) {

        // From API 23, the system settings can be written only after the user grants access on the
        // settings screen. This returns without downloading, so the user must choose the option
        // again after granting access.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean canWrite = Settings.System.canWrite(getContext());
            if (!canWrite) {
                ToastUtils.show("The ring tone cannot be set without permission. Please grant permission");
                //授权
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getContext().getPackageName()));
                startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
                return;
            }
        }

        // The dialog cannot be cancelled by the user; only the download's success or failure
        // callback closes it.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle("Download it locally and set it up...");
        progressDialog.setProgress(0);
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.show();
        // 清空铃声目录
        File[] files = new File(FileUtils.getSoundDir()).listFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].exists()) {
                files[i].delete();
            }
        }
        // The file name is a fixed prefix plus the song title, saved in the sound directory that
        // was just cleared.
        HttpClient.downloadFile(url, FileUtils.getSoundDir(), "华语音乐铃声_" + name, new HttpCallback<File>() {
            @Override
            public void onSuccess(File file) {
                progressDialog.dismiss();
                // 设置铃声
                MusicUtils.setRinger(getActivity(), file);
            }

            @Override
            public void onProgress(float percent) {
                // Scales the fraction to the maximum of 100 set above. Example: 0.42 becomes 42.
                progressDialog.setProgress((int) (percent * 100));
            }

            @Override
            public void onFail(Exception e) {
                ToastUtils.show("设置失败");
                progressDialog.dismiss();
            }
        });

        // Same one-in-AD_POPUP_NUM ad roll as in download, run one second after the ringtone
        // download starts.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (new Random().nextInt(AppConfig.AD_POPUP_NUM) == 1) {
                    loadAD();
                }
            }
        }, 1000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only confirms the grant; the ringtone is not set here, so the user repeats the action.
        if (requestCode == REQUEST_WRITE_SETTINGS) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.System.canWrite(getContext())) {
                    ToastUtils.show("Authorization is successful, please operate again to set the ring tone");
                }
            }
        }
    }

    /**
     * 播放音乐
     */
    private void play(BmobMusic music) {
        // PlayBmobOnlineMusic prepares the track. On success, the Music it produces is handed to
        // the play service and the buffering dialog closes.
        PlayBmobOnlineMusic executor = new PlayBmobOnlineMusic(getActivity(), music) {

            @Override
            public void onPrepare() {
                // 显示正在缓冲进度框
                mProgressDialog.show();
            }

            @Override
            public void onExecuteSuccess(Music music) {
                // 取消缓冲进度框
                mProgressDialog.cancel();
                // 通知PlayService播放该音乐
                getPlayService().play(music);
                ToastUtils.show(getString(R.string.now_play, music.getTitle()));
            }

            @Override
            public void onExecuteFail(Exception e) {
                // 取消缓冲进度框
                mProgressDialog.cancel();
                // 提示播放失败
                ToastUtils.show(R.string.unable_to_play);
            }
        };
        executor.execute();
    }

    /**
     * The host activity must be a BaseActivity, or this cast throws.
     */
    private void loadAD() {
        ((BaseActivity) getActivity()).loadAD();
    }
}
