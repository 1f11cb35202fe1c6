/*
 * Gets a song from the user's own list ready to play by making sure its album cover is on disk,
 * then passes the song to the PrepareMusicListener. execute runs getPlayInfo. That method either
 * counts the cover step at once, when the cover file exists or there is no cover URL, or starts a
 * download whose callbacks count it. checkCounter calls listener.onSuccess when mCounter equals
 * mTotalStep.
 */
package com.syradex.mp3.downloader.executor;

import android.text.TextUtils;

import com.syradex.mp3.downloader.http.HttpCallback;
import com.syradex.mp3.downloader.http.HttpClient;
import com.syradex.mp3.downloader.listener.PrepareMusicListener;
import com.syradex.mp3.downloader.model.Lrc;
import com.syradex.mp3.downloader.model.Music;
import com.syradex.mp3.downloader.utils.FileUtils;

import java.io.File;

public class PlayListMyMusic {
    /**
     * The cover is the only step. Because checkCounter tests for equality, the listener fires on
     * the call that makes mCounter 1 and on no later call.
     */
    private int mTotalStep = 1;
    protected int mCounter = 0;

    private Music mSong;

    private PrepareMusicListener listener;

    public PlayListMyMusic(Music mSong, PrepareMusicListener listener) {
        this.mSong = mSong;
        this.listener = listener;
    }

    public void execute() {
        getPlayInfo();
    }

    protected void getPlayInfo() {

        String filenamePic = FileUtils.getAlbumFileName(mSong.getArtist(), mSong.getTitle());
        File filePic = new File(FileUtils.getAlbumDir(), filenamePic);
        if (!filePic.exists()) {
            // Here coverPath still holds the remote image address, since it is passed on as the
            // download URL.
            if (!TextUtils.isEmpty(mSong.getCoverPath())) {
                downloadAlbum(mSong.getCoverPath(), filenamePic);
            } else {
                checkCounter();
            }
        } else {
            checkCounter();
        }
    }

    private void downloadLrc(final String filePath) {
        HttpClient.getQQLrc(mSong.getSongmid(), new HttpCallback<Lrc>() {
            @Override
            public void onSuccess(Lrc lrc) {
                //save
                if (lrc != null && !TextUtils.isEmpty(lrc.getLrcContentQQ())) {
                    FileUtils.saveLrcFile(filePath, lrc.getLrcContentQQ());
                    checkCounter();
                }

            }

            @Override
            public void onFail(Exception e) {
                checkCounter();
            }

            @Override
            public void onFinish() {
                checkCounter();
            }
        });
    }

    private void downloadAlbum(String url, String filename) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        HttpClient.downloadFile(url, FileUtils.getAlbumDir(), filename, new HttpCallback<File>() {

            @Override
            public void onSuccess(File t) {
                // After a successful download, the song's coverPath changes from the remote URL to
                // the path of the downloaded file.
                mSong.setCoverPath(t.getPath());
                checkCounter();
            }

            @Override
            public void onFail(Exception e) {
                checkCounter();
            }

            @Override
            public void onFinish() {
                checkCounter();
            }

        });
    }

    protected void checkCounter() {
        mCounter++;
        if (mCounter == mTotalStep) {
            listener.onSuccess(mSong);
        }
    }
}
