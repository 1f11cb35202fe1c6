/*
 * Downloads a searched QQ song's lyrics, cover and audio. Lyrics are fetched by songmid through
 * HttpClient.getQQLrc and saved with FileUtils.saveLrcFile, and the cover comes from the song's
 * picture URL. The audio path is chosen by song_type, either the M500 or the M800 path, and then
 * handed to the inherited downloadMusic. No network lookup comes before the audio, and download
 * always ends by reporting success.
 */
package com.syradex.mp3.downloader.executor;

import android.app.Activity;
import android.text.TextUtils;

import com.syradex.mp3.downloader.http.HttpCallback;
import com.syradex.mp3.downloader.http.HttpClient;
import com.syradex.mp3.downloader.model.Lrc;
import com.syradex.mp3.downloader.model.SearchMusic;
import com.syradex.mp3.downloader.utils.FileUtils;

import java.io.File;

/**
 * 下载搜索到的音乐
 */

public abstract class DownloadSearchedQQMusic extends DownloadMusic {
    private SearchMusic.Song mSong;
    /**
     * A value other than 5 or 8 downloads no audio, but download still reports success.
     */
    private int song_type=5;//默认M500的音乐, 8为M800的音乐

    public DownloadSearchedQQMusic(Activity context,SearchMusic.Song song) {
        super(context);
        this.mSong=song;
    }
    /**
     * Lets the caller pick the quality. The two-argument constructor keeps the value 5.
     */
    public DownloadSearchedQQMusic(Activity context,SearchMusic.Song song,int song_type) {
        super(context);
        this.mSong=song;
        this.song_type=song_type;
    }

    @Override
    protected void download() {

        final String artist=mSong.getArtistname();
        final String title=mSong.getSongname();

        // lrc
        String lrcname=FileUtils.getLrcFileName(artist,title);
        File lrcFile=new File(FileUtils.getLrcDir()+lrcname);

        // Lyrics come from getQQLrc by songmid. They are skipped when a file with that name already
        // exists.
        if(!lrcFile.exists()){
            downloadLrc(mSong.getSongmid(),lrcname);
        }
        // album
        String picname=FileUtils.getAlbumFileName(artist,title);
        File picFile=new File(FileUtils.getAlbumDir(),picname);
        // The cover is fetched only when the song has a picture URL and no file of that name
        // exists.
        if(!picFile.exists()&&!TextUtils.isEmpty(mSong.getSongPic())){
            downloadAlbum(mSong.getSongPic(),picname);
        }
        // Unlike the lyrics and cover, the audio is requested without checking for an existing
        // file.
        if(song_type==5){ //M500的音乐
            downloadMusic(mSong.getSongPathM500(),artist,title);
        }else if(song_type==8){ //M800的音乐
            downloadMusic(mSong.getSongPathM800(),artist,title);
        }
        // This is reported without waiting for the lyrics or cover, whose callbacks ignore the
        // result.
        onExecuteSuccess(null);
    }
    private void downloadLrc(String songmid, final String lrcname) {
        HttpClient.getQQLrc(songmid, new HttpCallback<Lrc>() {
            @Override
            public void onSuccess(Lrc result) {
                // The QQ response is read through getLrcContentQQ, not getLrcContent. Empty
                // content saves nothing.
                if(result!=null&&!TextUtils.isEmpty(result.getLrcContentQQ())){
                    FileUtils.saveLrcFile(FileUtils.getLrcDir()+lrcname,result.getLrcContentQQ());
                }
            }

            @Override
            public void onFail(Exception e) {

            }
        });

    }
    private void downloadAlbum(String url, String album) {
        HttpClient.downloadFile(url, FileUtils.getAlbumDir(), album, new HttpCallback<File>() {
            @Override
            public void onSuccess(File result) {

            }

            @Override
            public void onFail(Exception e) {

            }
        });
    }

}
