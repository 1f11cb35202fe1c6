/*
 * Switches a screen between its loaded, loading and failed views by the load state it is given.
 */
package com.syradex.mp3.downloader.utils;

import android.view.View;

import com.syradex.mp3.downloader.enums.LoadStateEnum;

public class ViewUtils {

    /**
     * Shows the one of the three views that the state names.
     */
    public static void changeViewState(View success, View loading, View fail, LoadStateEnum state) {
        // GONE also removes the hidden views from layout; a null state hides all three.
        success.setVisibility(state == LoadStateEnum.LOAD_SUCCESS ? View.VISIBLE : View.GONE);
        loading.setVisibility(state == LoadStateEnum.LOADING ? View.VISIBLE : View.GONE);
        fail.setVisibility(state == LoadStateEnum.LOAD_FAIL ? View.VISIBLE : View.GONE);
    }
}
