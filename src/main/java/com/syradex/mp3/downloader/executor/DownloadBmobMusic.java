/*
 * Downloads a Bmob track's MP3, lyrics and album image into the app's music, lyrics and album
 * directories. Each item is fetched only when its local file is absent and its source link has a
 * URL. download is the hook the parent DownloadMusic calls: it hands the MP3 to the inherited
 * downloadMusic and fetches the lyrics and cover directly through HttpClient.downloadFile.
 */
package com.syradex.mp3.downloader.executor;

import android.app.Activity;
import android.text.TextUtils;

import com.syradex.mp3.downloader.http.HttpCallback;
import com.syradex.mp3.downloader.http.HttpClient;
import com.syradex.mp3.downloader.model.BmobMusic;
import com.syradex.mp3.downloader.utils.FileUtils;

import java.io.File;

/**
 * 下载Bmob音乐
 */

public abstract class DownloadBmobMusic extends DownloadMusic {

    private BmobMusic music;

    public DownloadBmobMusic(Activity context,BmobMusic music) {
     super(context);
        this.music=music;
    }

    @Override
    protected void download() {
        String artist=music.getArtist_name();
        String title=music.getTitle();

        //mp3
        String musicName=FileUtils.getMp3FileName(artist,title);
        File mp3File=new File(FileUtils.getMusicDir()+musicName);
        // onExecuteFail is reported both when the MP3 file already exists and when the music link
        // or its URL is missing.
        if(!mp3File.exists()&&music.getMusic_link()!=null&&!TextUtils.isEmpty(music.getMusic_link().getUrl())){
            downloadMusic(music.getMusic_link().getUrl(),artist,title);
            // Success is reported as soon as downloadMusic returns, before any lyrics or cover
            // work starts.
            onExecuteSuccess(null);
        }else{
            onExecuteFail(null);
        }

        //lrc
        String lrcname=FileUtils.getLrcFileName(artist,title);
        // Lyric and MP3 paths join the directory and name by string concatenation, while the album
        // path uses the two-argument File constructor.
        File lrcFile=new File(FileUtils.getLrcDir()+lrcname);
        if(music.getLrc_link()!=null&&!TextUtils.isEmpty(music.getLrc_link().getUrl())&&!lrcFile.exists()){
            downloadLrc(music.getLrc_link().getUrl(),lrcname);
        }

        //album
        String picname=FileUtils.getAlbumFileName(artist,title);
        File picFile=new File(FileUtils.getAlbumDir(),picname);
        if(music.getPic()!=null&&!picFile.exists()&&!TextUtils.isEmpty(music.getPic().getUrl())){
            downloadAlbum(music.getPic().getUrl(),picname);
        }
    }
    /**
     * The lyric and album callbacks are empty, so their failures are silent and never change the
     * reported result.
     */
    private void downloadLrc(String url, final String lrcname) {
        HttpClient.downloadFile(url, FileUtils.getLrcDir(), lrcname, new HttpCallback<File>() {
            @Override
            public void onSuccess(File result) {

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
