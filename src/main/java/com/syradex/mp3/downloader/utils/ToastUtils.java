/*
 * Shows short toasts through the application context held by AppCache, resolving a string resource
 * id to text first.
 */
package com.syradex.mp3.downloader.utils;

import android.widget.Toast;

import com.syradex.mp3.downloader.application.AppCache;

public class ToastUtils {

    public static void show(int resId) {
        show(AppCache.getContext().getString(resId));
    }

    public static void show(String text) {
        Toast.makeText(AppCache.getContext(), text, Toast.LENGTH_SHORT).show();
    }
}
