/*
 * Turns a TodayMusic item into an ONLINE Music ready to play. The item's song id fetches download
 * info, which supplies the stream link, the duration and the cover URL. Lyrics and cover files are
 * fetched only when they are not already on disk. Three steps are counted, lyrics, cover and
 * download info, matching the 3 given to super. Skipped steps raise mCounter directly, and
 * completed requests call checkCounter. A missing bitrate or a failed info request is passed to
 * onExecuteFail.
 */
package com.syradex.mp3.downloader.executor;

import android.app.Activity;
import android.text.TextUtils;

import com.syradex.mp3.downloader.http.HttpCallback;
import com.syradex.mp3.downloader.http.HttpClient;
import com.syradex.mp3.downloader.model.DownloadInfo;
import com.syradex.mp3.downloader.model.Lrc;
import com.syradex.mp3.downloader.model.Music;
import com.syradex.mp3.downloader.model.TodayMusic;
import com.syradex.mp3.downloader.utils.FileUtils;

import java.io.File;

/**
 * 播放每日推荐歌曲
 */
public abstract class PlayTodayMusic extends PlayMusic {

    private TodayMusic mSong;

    public PlayTodayMusic(Activity activity, TodayMusic song) {
        super(activity, 3);
        mSong = song;
    }

    @Override
    protected void getPlayInfo() {
        String filename = FileUtils.getLrcFileName(mSong.getAuthor(), mSong.getTitle());
        File file = new File(FileUtils.getLrcDir() + filename);
        if (!file.exists()) {
            downloadLrc(file.getPath());
        } else {
            // The lyrics are cached, so the step is counted without the completion check; the
            // later checkCounter calls make that check.
            mCounter++;
        }

        String filenamePic = FileUtils.getAlbumFileName(mSong.getAuthor(), mSong.getTitle());
        final File filePic = new File(FileUtils.getAlbumDir(), filenamePic);
        music = new Music();
        music.setType(Music.Type.ONLINE);
        music.setTitle(mSong.getTitle());
        music.setArtist(mSong.getAuthor());
        // A cover already on disk, from an earlier play, is the one shown.
        if (filePic.exists()) {
            music.setCoverPath(filePic.getPath());
        }
        // The cover step stays open until this response arrives, since only the download info
        // carries pic_radio.
        HttpClient.getMusicDownloadInfo(mSong.getSong_id(), new HttpCallback<DownloadInfo>() {
            @Override
            public void onSuccess(DownloadInfo t) {
                // With no songinfo there is no cover to fetch, and its step is counted at once.
                if (t != null && t.getSonginfo() != null) {
                    String picUrl = "";
                    if (t.getSonginfo().getPic_radio() != null) {
                        picUrl = t.getSonginfo().getPic_radio();
                    }
                    // A cached cover or an empty pic_radio counts the cover step at once.
                    // Otherwise downloadAlbum counts it in its onFinish.
                    if (!filePic.exists() && !TextUtils.isEmpty(picUrl)) {
                        downloadAlbum(picUrl, filenamePic);
                    } else {
                        mCounter++;
                    }
                } else {
                    mCounter++;
                }

                if (t != null && t.getBitrate() != null) {
                    music.setPath(t.getBitrate().getFile_link());
                    // The value is multiplied by 1000, so a file_duration of 180 becomes 180000.
                    music.setDuration(t.getBitrate().getFile_duration() * 1000);
                    checkCounter();
                } else {
                    // This routes to the onFail below, so a response without bitrate ends in
                    // onExecuteFail(null).
                    onFail(null);
                }
            }

            @Override
            public void onFail(Exception e) {
                onExecuteFail(e);
            }
        });
    }

    private void downloadLrc(final String filePath) {
        HttpClient.getLrc(mSong.getSong_id(), new HttpCallback<Lrc>() {
            @Override
            public void onSuccess(Lrc lrc) {
                //save
                if (lrc != null && !TextUtils.isEmpty(lrc.getLrcContent())) {
                    FileUtils.saveLrcFile(filePath, lrc.getLrcContent());

                }

            }

            @Override
            public void onFinish() {
                checkCounter();
            }

            @Override
            public void onFail(Exception e) {

            }
        });
    }

    private void downloadAlbum(String url, String filename) {
        HttpClient.downloadFile(url, FileUtils.getAlbumDir(), filename, new HttpCallback<File>() {

            @Override
            public void onSuccess(File t) {
                music.setCoverPath(t.getPath());

            }

            @Override
            public void onFinish() {
                checkCounter();
            }

            @Override
            public void onFail(Exception e) {
            }

        });
    }
}
