/*
 * Base for song downloads: execute checks the network, and only when NetworkUtils calls next does
 * it run onPrepare and then the subclass's download. A subclass finds the mp3 link and calls
 * downloadMusic. downloadMusic queues the file with DownloadManager and stores the queue id with
 * the title in AppCache.
 */
package com.syradex.mp3.downloader.executor;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import com.syradex.mp3.downloader.application.AppCache;
import com.syradex.mp3.downloader.http.HttpInterceptor;
import com.syradex.mp3.downloader.listener.CheckNetListener;
import com.syradex.mp3.downloader.utils.FileUtils;
import com.syradex.mp3.downloader.utils.NetworkUtils;

import java.io.File;

/**
 * Downloads a song: download() runs once the network is there. The mp3 goes through Android's
 * DownloadManager into the music folder, and its id is recorded for DownloadReceiver.
 */
public abstract class DownloadMusic implements IExecutor<Void> {
    private Activity mActivity;

    public DownloadMusic(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void execute() {
        NetworkUtils.checkWifiAndMobile(mActivity, new CheckNetListener() {
            @Override
            public void next() {
                onPrepare();
                download();
            }
        });
    }

    protected abstract void download();

    protected void downloadMusic(String url, String artist, String title) {
        String fileName = FileUtils.getMp3FileName(artist, title);
        // The link passes through HttpInterceptor.redirect before it is queued. The same
        // artist-and-title file name serves as the notification title and the target file.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(HttpInterceptor.redirect(url)));
        request.setTitle(fileName);
        request.setDestinationUri(Uri.fromFile(new File(FileUtils.getMusicDir(), fileName)));
        // The system notification stays visible while downloading and after the download
        // completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        DownloadManager downloadManager = (DownloadManager) AppCache.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        long id = downloadManager.enqueue(request);
        // The title is stored under the queue id, so a later lookup by id finds which song it was.
        AppCache.getDownloadList().put(id, title);
    }
}
