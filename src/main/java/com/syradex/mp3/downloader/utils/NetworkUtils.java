package com.syradex.mp3.downloader.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.syradex.mp3.downloader.R;
import com.syradex.mp3.downloader.listener.CheckNetListener;

public class NetworkUtils {

    /**
     * Goes on when Wi-Fi or mobile data is connected, else says that there is no network.
     */
    public static void checkWifiAndMobile(Activity activity, CheckNetListener listener) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            listener.next();
        } else {
            ToastUtils.show(R.string.network_unavailable);
        }
    }
}
