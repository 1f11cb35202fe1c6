/*
 * Static holders read and written from anywhere in the process. init must run before getContext is
 * used, because DownloadMusic gets its DownloadManager through it.
 */
package com.syradex.mp3.downloader.application;

import android.app.Application;
import android.support.v7.app.AppCompatDelegate;
import android.util.LongSparseArray;

import com.syradex.mp3.downloader.service.PlayService;

/**
 * Process-wide state: the application, the running PlayService and the titles of the downloads
 * that DownloadManager is running, by download id.
 */
public class AppCache {
    private static Application sContext;
    private static PlayService sPlayService;
    /**
     * Maps the id returned by DownloadManager.enqueue to the song title. The map is final, so
     * every caller shares the same instance.
     */
    private static final LongSparseArray<String> sDownloadList = new LongSparseArray<>();

    public static void init(Application application) {
        sContext = application;
    }

    public static Application getContext() {
        return sContext;
    }

    public static void updateNightMode(boolean on) {
        AppCompatDelegate.setDefaultNightMode(on ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
    }

    public static PlayService getPlayService() {
        return sPlayService;
    }

    public static void setPlayService(PlayService service) {
        sPlayService = service;
    }

    public static LongSparseArray<String> getDownloadList() {
        return sDownloadList;
    }
}
