/*
 * Lists the mp3 downloads found in the music directory and lets the user play them or delete them.
 * getMusics parses each file name of the form "artist - title.mp3", looks for a matching cover
 * image, and fills both the adapter and the musics list. It runs once when the view is built and
 * again whenever a broadcast with action "intent.refresh" arrives. The receiver for that broadcast
 * is registered in onCreateView and unregistered in onDestroy. Tapping a row plays the whole list
 * from that position, and the row's more button opens a dialog whose first item deletes the song,
 * its cover and its lyrics.
 */
package com.syradex.mp3.downloader.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syradex.mp3.downloader.R;
import com.syradex.mp3.downloader.activity.BaseActivity;
import com.syradex.mp3.downloader.adapter.MyDownAdapter;
import com.syradex.mp3.downloader.application.AppConfig;
import com.syradex.mp3.downloader.model.Music;
import com.syradex.mp3.downloader.utils.FileUtils;
import com.syradex.mp3.downloader.utils.OnItemClickListener;
import com.syradex.mp3.downloader.utils.ToastUtils;
import com.syradex.mp3.downloader.utils.binding.Bind;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MyDownloadFragment extends BaseFragment implements OnItemClickListener<Music>, AdapterView.OnItemClickListener {


    /**
     * This request code is matched in onActivityResult when the system write-settings screen
     * returns.
     */
    private static final int REQUEST_WRITE_SETTINGS = 1;
    @Bind(R.id.lv_down)
    private ListView lvDown;

    private MyDownAdapter adapter;

    /**
     * This list holds the same items as the adapter in the same order, so deleteMusic removes the
     * same position from both.
     */
    private List<Music> musics = new ArrayList<>();


    private RefreshDownloadListBroadcastReceiver broadcastReceiver;

    public MyDownloadFragment() {
        // One receiver instance is created up front so the same object is registered and later
        // unregistered.
        broadcastReceiver = new RefreshDownloadListBroadcastReceiver();
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_my_download_list;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        getMusics();
        // Any broadcast with action "intent.refresh" reloads the list through getMusics.
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter("intent.refresh"));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected void init() {
        adapter = new MyDownAdapter(getActivity());
        adapter.setListener(this);
        lvDown.setAdapter(adapter);
    }

    /**
     * If the music directory does not exist, the adapter is cleared and left empty. For "Artist -
     * Song.mp3" this gives artist "Artist", title "Song" and a cover path of the album directory
     * plus "Artist - Song.png".
     */
    private void getMusics() {
        adapter.clear();
        File file = new File(FileUtils.getMusicDir());
        if (file.exists()) {
            File[] files = file.listFiles();
            musics.clear();
            Music music;
            for (int i = 0; i < files.length; i++) {
                music = new Music();

                // 设置音乐的文件名
                String fileName = files[i].getName();
                music.setFileName(fileName);

                // 设置歌手名称
                String[] split = fileName.split(" - ");
                // A name without the "artist - title" separator is not a download and is left out.
                if (split.length < 2) {
                    continue;
                }
                music.setArtist(split[0]);

                // 设置音乐名称
                String musicName = split[1];
                // The title is cut at the first ".mp3", and names without it keep the rest whole,
                // so "A - B.m4a" gets the title "B.m4a".
                int index = musicName.indexOf(".mp3");
                if (index != -1) {
                    musicName = musicName.substring(0, index);
                }

                music.setTitle(musicName);

                // 设置音乐文件的路径
                music.setPath(files[i].getPath());

                // 设置音乐专辑封面
                File album = new File(FileUtils.getAlbumDir() + files[i].getName().substring(0, files[i].getName().indexOf(".mp3") != -1 ? files[i].getName().indexOf(".mp3") : files[i].getName().length()) + ".png");
                if (album.exists()) {
                    music.setCoverPath(album.getPath());
                }

                // 设置音乐类别为本地音乐
                music.setType(Music.Type.LOCAL);

                musics.add(music);
            }
            adapter.addAll(musics);
        }
    }

    @Override
    protected void setListener() {
        lvDown.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(Music item, int position) {
    }

    @Override
    public void onSubItemClick(final Music music, final int position, int viewId) {
        switch (viewId) {
            case R.id.iv_more:
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(music.getTitle());
                builder.setItems(R.array.download_music_dialog, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            deleteMusic(music, position);
                        }
                    }
                });

                builder.show();
                break;

        }
    }

    private void deleteMusic(final Music music, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getString(R.string.delete_music, music.getTitle()));
        builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 删除歌曲文件(mp3文件)
                File file = new File(music.getPath());
                // Rows are removed only when the mp3 still exists, while the cover and lyrics are
                // deleted either way, using names built by FileUtils from the artist and title.
                if (file.exists()) {
                    file.delete();
                    adapter.remove(position);
                    musics.remove(position);
                }
                // 删除专辑图片
                File album = new File(FileUtils.getAlbumDir() + FileUtils.getAlbumFileName(music.getArtist(), music.getTitle()));
                if (album.exists()) {
                    album.delete();
                }
                // 删除歌词文件
                File lrc = new File(FileUtils.getLrcDir() + FileUtils.getLrcFileName(music.getArtist(), music.getTitle()));
                if (lrc.exists()) {
                    lrc.delete();
                }
            }
        });

        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    @Override
    public void onItemClick(AdapterView <?> parent, View view, int position, long id) {
        // The position indexes the adapter's list, and a file that has vanished shows a toast
        // instead of playing.
        File file = new File(adapter.getMusics().get(position).getPath());
        if (!file.exists()) {
            ToastUtils.show("mp3文件不存在");
            return;
        }
        // The whole list is handed to the service so playback can move on through the other
        // downloads from the tapped position.
        getPlayService().setMusicList(adapter.getMusics());
        getPlayService().play(position);

        MobclickAgent.onEvent(getActivity(), "music_type_download");

        // 以1/count的概率弹出广告内容
        // nextInt(AD_POPUP_NUM) returns 0 to AD_POPUP_NUM-1 and needs it > 0. Matching 1 gives a
        // 1-in-AD_POPUP_NUM chance when it is > 1.
        if (new Random().nextInt(AppConfig.AD_POPUP_NUM) == 1) {
            loadAD();
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // This balances the registerReceiver call made in onCreateView.
        getActivity().unregisterReceiver(broadcastReceiver);
    }

    /**
     * 为广告提供
     */
    private void loadAD() {
        ((BaseActivity) getActivity()).loadAD();
    }
    class RefreshDownloadListBroadcastReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast rescans the directory, replacing whatever the list showed before.
            getMusics();
        }
    }

    // ************************************为我的铃声提供部分代码****************************
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Settings.System.canWrite exists only from API 23, hence the version check; when
        // permission was granted, the user is asked to repeat the ringtone action.
        if (requestCode == REQUEST_WRITE_SETTINGS && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(getContext())) {

                ToastUtils.show("Authorization is successful, please operate again to set the ring tone");
            }
        }
    }
}
