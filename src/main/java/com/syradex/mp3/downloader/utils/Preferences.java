/*
 * Keeps the last search keyword in the private "music" preferences file. The getter returns null
 * before the first save, and saving writes in the background through apply.
 */
package com.syradex.mp3.downloader.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.syradex.mp3.downloader.application.AppCache;

public class Preferences {
    private static final String SEARCH_KEYWORD = "search_keyword";

    private static SharedPreferences getPreferences() {
        return AppCache.getContext().getSharedPreferences("music", Context.MODE_PRIVATE);
    }

    public static String getSearchKeyword() {
        return getPreferences().getString(SEARCH_KEYWORD, null);
    }

    public static void saveSearchKeyword(String keyword) {
        getPreferences().edit().putString(SEARCH_KEYWORD, keyword).apply();
    }
}
