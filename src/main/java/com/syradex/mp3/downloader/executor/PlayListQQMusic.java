/*
 * Gathers what a QQ Music track needs before it plays: a lyrics file, a cover image on disk, and
 * the duration and stream path from the info request. getPlayInfo starts all three without
 * waiting, so they can finish in any order. A step whose file already exists is counted at once; a
 * started request counts its step in onFinish. The call that brings mCounter to 3 chooses between
 * listener.onFail and onSuccess by looking at mFailed.
 */
package com.syradex.mp3.downloader.executor;

import android.text.TextUtils;

import com.syradex.mp3.downloader.application.AppConfig;
import com.syradex.mp3.downloader.http.HttpCallback;
import com.syradex.mp3.downloader.http.HttpClient;
import com.syradex.mp3.downloader.listener.PrepareMusicListener;
import com.syradex.mp3.downloader.model.Lrc;
import com.syradex.mp3.downloader.model.Music;
import com.syradex.mp3.downloader.utils.FileUtils;

import java.io.File;

/**
 * Prepares a QQ Music track in three counted steps: lyrics, album cover and track info. The
 * listener gets the song once mCounter reaches mTotalStep, or onFail if the track info request
 * failed. A request counts its step in onFinish, which HttpClient calls after onSuccess or onFail.
 */
public class PlayListQQMusic {
    private int mTotalStep = 3;
    protected int mCounter = 0;
    /**
     * Only the info request sets this, so a lyrics or cover failure never changes the outcome.
     */
    private boolean mFailed = false;

    private Music mSong;

    private PrepareMusicListener listener;

    public PlayListQQMusic(Music mSong, PrepareMusicListener listener) {
        this.mSong = mSong;
        this.listener = listener;
    }

    public void execute() {
        getPlayInfo();
    }

    protected void getPlayInfo() {
        String filename = FileUtils.getLrcFileName(mSong.getArtist(), mSong.getTitle());
        // The lyrics file is looked up by artist and title, so a file saved on an earlier run
        // skips the request.
        File file = new File(FileUtils.getLrcDir() + filename);
        if (!file.exists()) {
            downloadLrc(file.getPath());

        } else {
            checkCounter();
        }

        String filenamePic = FileUtils.getAlbumFileName(mSong.getArtist(), mSong.getTitle());
        File filePic = new File(FileUtils.getAlbumDir(), filenamePic);
        if (!filePic.exists()) {
            // A non-empty coverPath is used as the download URL, with song_pic as the fallback
            // source.
            if (!TextUtils.isEmpty(mSong.getCoverPath())) {
                downloadAlbum(mSong.getCoverPath(), filenamePic);
            } else {
                downloadAlbum(mSong.getSong_pic(), filenamePic);
            }
        } else {
            checkCounter();
        }

        HttpClient.getQQMusicInfo(mSong, new HttpCallback<Music>() {
            @Override
            public void onSuccess(Music music) {
                mSong.setDuration(music.getDuration());
                // A path that is already set is kept; otherwise the stream URL is built from the
                // songmid plus the AppConfig key and guid.
                if (TextUtils.isEmpty(mSong.getPath())) {
                    mSong.setPath("http://dl.stream.qqmusic.qq.com/M500" + mSong.getSongmid() + ".mp3?vkey=" + AppConfig.V_KEY + "&guid=" + AppConfig.QQ_GUID + "&fromtag=1");
                }
            }

            // A failed info request is reported once every step has finished.
            @Override
            public void onFail(Exception e) {
                mFailed = true;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                checkCounter();
            }
        });
    }

    private void downloadLrc(final String filePath) {
        HttpClient.getQQLrc(mSong.getSongmid(), new HttpCallback<Lrc>() {
            @Override
            public void onSuccess(Lrc lrc) {
                //save
                if (lrc != null && !TextUtils.isEmpty(lrc.getLrcContentQQ())) {
                    FileUtils.saveLrcFile(filePath, lrc.getLrcContentQQ());
                }

            }

            @Override
            public void onFail(Exception e) {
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
                // coverPath now points to the local file instead of the remote URL that was used
                // to fetch it.
                mSong.setCoverPath(t.getPath());
            }

            @Override
            public void onFail(Exception e) {
            }

            @Override
            public void onFinish() {
                checkCounter();
            }

        });
    }

    protected void checkCounter() {
        mCounter++;
        // Equality means the listener is called once, by whichever step finishes third. mFailed
        // must already be set at that point, which holds because onFail runs before the info
        // request's onFinish.
        if (mCounter == mTotalStep) {
            if (mFailed) {
                listener.onFail();
            } else {
                listener.onSuccess(mSong);
            }
        }
    }
}
