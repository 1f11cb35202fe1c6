/*
 * Loads an image link into an ImageView after the music.server redirect, so covers come from the
 * same server as songs.
 */
package com.syradex.mp3.downloader.utils;

import android.widget.ImageView;

import com.syradex.mp3.downloader.http.HttpInterceptor;

import org.xutils.x;

public class BitmapUtils {

    public static void displayImage(ImageView imageView, String url) {
        x.image().bind(imageView, HttpInterceptor.redirect(url));
    }
}
