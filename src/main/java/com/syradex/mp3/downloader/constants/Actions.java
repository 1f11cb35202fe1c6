/*
 * Declares the intent action strings for media play/pause, next and previous, plus the system
 * volume-changed broadcast action.
 */
package com.syradex.mp3.downloader.constants;

public interface Actions {
    String ACTION_MEDIA_PLAY_PAUSE = "com.syradex.mp3.downloader.ACTION_MEDIA_PLAY_PAUSE";
    String ACTION_MEDIA_NEXT = "com.syradex.mp3.downloader.ACTION_MEDIA_NEXT";
    String ACTION_MEDIA_PREVIOUS = "com.syradex.mp3.downloader.ACTION_MEDIA_PREVIOUS";

    String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";
}
