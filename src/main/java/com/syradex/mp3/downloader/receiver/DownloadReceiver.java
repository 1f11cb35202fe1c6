/*
 * Reacts to a download-complete broadcast. It looks up the finished download's id in AppCache's
 * download list and, when a title is found, shows a success toast. After one second it asks the
 * PlayService to rescan its music list on a background thread, then notifies the play-event
 * listener on the UI thread. Downloads with no title entry are ignored.
 */
package com.syradex.mp3.downloader.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.syradex.mp3.downloader.R;
import com.syradex.mp3.downloader.application.AppCache;
import com.syradex.mp3.downloader.service.PlayService;
import com.syradex.mp3.downloader.utils.ToastUtils;

public class DownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Falls back to 0 when the extra is missing, which normally matches no entry in the
        // download list.
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
        String title = AppCache.getDownloadList().get(id);
        // The empty check covers both a missing entry and a blank title, so downloads this list
        // does not record produce no toast or rescan.
        if (!TextUtils.isEmpty(title)) {
            ToastUtils.show(context.getString(R.string.download_success, title));
            // Posting with a Handler created in onReceive runs the rescan one second later on the
            // receiver's thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    scanMusic();
                }
            }, 1000);
        }
    }

    private void scanMusic() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // The service may not be running, so a null check guards both the rescan and the
                // later notification.
                PlayService service = AppCache.getPlayService();
                if (service != null) {
                    service.updateMusicList();
                }
                return null;
            }

            // onPostExecute runs on the UI thread, so the listener can update views after the list
            // has been rebuilt.
            @Override
            protected void onPostExecute(Void aVoid) {
                PlayService service = AppCache.getPlayService();
                if (service != null && service.getOnPlayEventListener() != null) {
                    service.getOnPlayEventListener().onMusicListUpdate();
                }
            }
        }.execute();
    }
}
