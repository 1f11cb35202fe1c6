package com.syradex.mp3.downloader.executor;

import android.app.Activity;

import com.syradex.mp3.downloader.model.TodayMusic;

/**
 * Downloads a song of today's list: lyrics, cover and mp3 by its song_id.
 */
public abstract class DownloadTodayMusic extends DownloadSLMusic {

    public DownloadTodayMusic(Activity context, TodayMusic song) {
        super(context, song);
    }
}
