/*
 * Gets a song picked from search results ready for online playback. It builds a Music of type
 * ONLINE, fetches download info for the stream link and duration, and fills in the lyrics and
 * cover files when they are not cached. Three steps are counted, matching the 3 passed to super:
 * lyrics, cover and download info. A step with nothing to fetch raises mCounter directly, while
 * finished requests and the download info go through checkCounter. A missing bitrate or a failed
 * info request ends in onExecuteFail instead.
 */
package com.syradex.mp3.downloader.executor;

import android.app.Activity;
import android.text.TextUtils;

import com.syradex.mp3.downloader.http.HttpCallback;
import com.syradex.mp3.downloader.http.HttpClient;
import com.syradex.mp3.downloader.model.DownloadInfo;
import com.syradex.mp3.downloader.model.Lrc;
import com.syradex.mp3.downloader.model.Music;
import com.syradex.mp3.downloader.model.SearchMusic;
import com.syradex.mp3.downloader.utils.FileUtils;

import java.io.File;

/**
 * 播放搜索的音乐
 */
public abstract class PlaySearchedMusic extends PlayMusic {

    private SearchMusic.Song mSong;

    public PlaySearchedMusic(Activity activity, SearchMusic.Song song) {
        super(activity, 3);
        mSong = song;
    }

    @Override
    protected void getPlayInfo() {
        String filename = FileUtils.getLrcFileName(mSong.getArtistname(), mSong.getSongname());
        File file = new File(FileUtils.getLrcDir() + filename);
        if (!file.exists()) {
            downloadLrc(file.getPath());

        } else {
            // This is a plain increment rather than checkCounter, so the completion check is left
            // to the calls made when the requests finish.
            mCounter++;
        }

        String filenamePic = FileUtils.getAlbumFileName(mSong.getArtistname(), mSong.getSongname());
        final File filePic = new File(FileUtils.getAlbumDir(), filenamePic);
        music = new Music();
        music.setType(Music.Type.ONLINE);
        music.setTitle(mSong.getSongname());
        music.setArtist(mSong.getArtistname());
        // A cover already on disk, from an earlier play, is the one shown.
        if (filePic.exists()) {
            music.setCoverPath(filePic.getPath());
        }
        // The cover download can only start inside this callback, because its URL, pic_radio,
        // comes from the download info.
        HttpClient.getMusicDownloadInfo(mSong.getSongid(), new HttpCallback<DownloadInfo>() {
            @Override
            public void onSuccess(DownloadInfo t) {
                // A missing songinfo skips the cover download, and its step is counted at once.
                if (t != null && t.getSonginfo() != null) {
                    String picUrl = "";
                    if (t.getSonginfo().getPic_radio() != null) {
                        picUrl = t.getSonginfo().getPic_radio();
                    }
                    // Nothing is downloaded when a cover is already cached or pic_radio is absent
                    // or empty. picUrl defaults to an empty string, so a null pic_radio falls into
                    // the else branch.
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
                    // file_duration is scaled by 1000, so 240 is stored as 240000.
                    music.setDuration(t.getBitrate().getFile_duration() * 1000);
                    checkCounter();
                } else {
                    // This calls the callback's own onFail, so a response without bitrate is
                    // reported through onExecuteFail with a null exception.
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
        HttpClient.getLrc(mSong.getSongid(), new HttpCallback<Lrc>() {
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
