/*
 * Prepares a BmobMusic for playing: getPlayInfo turns it into an online Music, then fetches lyric
 * and cover when they are not on disk. Each of the two steps calls checkCounter once, either at
 * once or when its download finishes. The Music goes to onExecuteSuccess on the second call.
 */
package com.syradex.mp3.downloader.executor;

import android.app.Activity;

import com.syradex.mp3.downloader.http.HttpCallback;
import com.syradex.mp3.downloader.http.HttpClient;
import com.syradex.mp3.downloader.model.BmobMusic;
import com.syradex.mp3.downloader.model.Music;
import com.syradex.mp3.downloader.utils.FileUtils;

import java.io.File;

/**
 * Plays a Bmob record online: its music link is the path; lyrics and cover are fetched first
 * when missing (two counted steps).
 */
public abstract class PlayBmobOnlineMusic extends PlayMusic {
    private BmobMusic mBmobMusic;

    public PlayBmobOnlineMusic(Activity activity, BmobMusic bmobMusic) {
        super(activity, 2);
        mBmobMusic = bmobMusic;
    }

    @Override
    protected void getPlayInfo() {
        // Without a music link the task fails at once and no step is counted, so success never
        // follows.
        if (mBmobMusic.getMusic_link() == null) {
            onExecuteFail(null);
            return;
        }
        String artist = mBmobMusic.getArtist_name();
        String title = mBmobMusic.getTitle();
        // music must exist before the downloads start, because the cover callback writes its path
        // into it.
        music = toMusic(mBmobMusic);

        String lrcName = FileUtils.getLrcFileName(artist, title);
        if (mBmobMusic.getLrc_link() != null && !new File(FileUtils.getLrcDir() + lrcName).exists()) {
            download(mBmobMusic.getLrc_link().getUrl(), FileUtils.getLrcDir(), lrcName, false);
        } else {
            checkCounter();
        }

        String picName = FileUtils.getAlbumFileName(artist, title);
        File picFile = new File(FileUtils.getAlbumDir(), picName);
        // For example, a lyric already on disk counts step 1 at once. The cover is then
        // downloaded, and its onFinish counts step 2, which hands the Music on.
        if (picFile.exists()) {
            music.setCoverPath(picFile.getPath());
            checkCounter();
        } else if (mBmobMusic.getPic() != null) {
            download(mBmobMusic.getPic().getUrl(), FileUtils.getAlbumDir(), picName, true);
        } else {
            checkCounter();
        }
    }

    /**
     * The record as an online song whose path is its music link.
     */
    public static Music toMusic(BmobMusic bmobMusic) {
        Music music = new Music();
        music.setType(Music.Type.ONLINE);
        music.setTitle(bmobMusic.getTitle());
        music.setArtist(bmobMusic.getArtist_name());
        music.setPath(bmobMusic.getMusic_link() == null ? null : bmobMusic.getMusic_link().getUrl());
        return music;
    }

    private void download(String url, String dir, String name, final boolean isCover) {
        HttpClient.downloadFile(url, dir, name, new HttpCallback<File>() {
            @Override
            public void onSuccess(File file) {
                // HttpClient calls onSuccess before onFinish, so the cover path is set before
                // checkCounter can hand the Music on.
                if (isCover) {
                    music.setCoverPath(file.getPath());
                }
            }

            @Override
            public void onFail(Exception e) {
            }

            @Override
            public void onFinish() {
                // Counted after success or failure alike, so a failed download still lets the song
                // play without that file.
                checkCounter();
            }
        });
    }
}
