/*
 * Downloads a MusicBySl song's lyrics, album picture and audio using its song id. Lyrics are
 * requested at once through HttpClient.getLrc and written with FileUtils.saveLrcFile. The picture
 * and the audio wait for getMusicDownloadInfo: its songinfo gives the picture URL, and its bitrate
 * gives the audio file link passed to the inherited downloadMusic. Lyrics and picture are skipped
 * when a file of the same name exists, but the audio file is not checked.
 */
package com.syradex.mp3.downloader.executor;

import android.app.Activity;
import android.text.TextUtils;

import com.syradex.mp3.downloader.http.HttpCallback;
import com.syradex.mp3.downloader.http.HttpClient;
import com.syradex.mp3.downloader.model.DownloadInfo;
import com.syradex.mp3.downloader.model.Lrc;
import com.syradex.mp3.downloader.model.MusicBySl;
import com.syradex.mp3.downloader.utils.FileUtils;

import java.io.File;

/**
 * 根据返回的下载信息  来 分别下载
 * 如下载音乐  下载的歌词  下载的专辑封面
 */
public abstract class DownloadSLMusic extends DownloadMusic {
    private MusicBySl mSong;
    public DownloadSLMusic(Activity context,MusicBySl song) {
       super(context);
        this.mSong=song;

    }

    @Override
    protected void download() {
        final String artist=mSong.getAuthor();
        final String title=mSong.getTitle();

        //下载歌词的逻辑
        // lrc
        String lrcname=FileUtils.getLrcFileName(artist,title);
        File lrcFile=new File(FileUtils.getLrcDir()+lrcname);

        if(!lrcFile.exists()){ //如果不存在  则去下载 去服务器上面下载
            downloadLrc(mSong.getSong_id(),lrcname);
        }
        //下载 专辑图片的逻辑
        // album
        String picname=FileUtils.getAlbumFileName(artist,title);
        final File picFile=new File(FileUtils.getAlbumDir(),picname);

        //1.首先来请求下载信息 包括小图片数据
        HttpClient.getMusicDownloadInfo(mSong.getSong_id(), new HttpCallback<DownloadInfo>() {
            @Override
            public void onSuccess(DownloadInfo result) {
                if(result!=null&&result.getSonginfo()!=null){
                    String pic=result.getSonginfo().getPic_radio();
                    // A missing pic_radio becomes an empty string, which the check below skips, so
                    // no download starts without a URL.
                    if(TextUtils.isEmpty(pic)){
                        pic="";
                    }
                    if(!picFile.exists()){
                        if(!TextUtils.isEmpty(pic))
                        downloadAlbum(pic,picname);
                    }
                }
                //2.对音乐进行下载
                if(result!=null&&result.getBitrate()!=null){
                    downloadMusic(result.getBitrate().getFile_link(),artist,title);
                    // Success is reported as soon as downloadMusic returns.
                    onExecuteSuccess(null);
                }else{
                    // This calls the callback's own onFail with a null exception, which forwards
                    // to onExecuteFail(null).
                    onFail(null);
                }
            }

            @Override
            public void onFail(Exception e) {
                onExecuteFail(e);
            }
        });
    }

    private void downloadLrc(String songId, final String lrcname) {
        HttpClient.getLrc(songId, new HttpCallback<Lrc>() {
            @Override
            public void onSuccess(Lrc result) {
                // Blank or missing lyric content writes no file, so a later download tries again.
                if(result!=null&&!TextUtils.isEmpty(result.getLrcContent())){ //如果歌词有数据在里面
                    FileUtils.saveLrcFile(FileUtils.getLrcDir()+lrcname,result.getLrcContent());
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
