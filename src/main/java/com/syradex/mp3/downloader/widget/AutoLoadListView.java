/*
 * Pages a ListView by watching its own scroll state; the isLoading flag is set when a load is
 * asked for and cleared only by the owner, and it is the only state linking scroll events to the
 * listener.
 */
package com.syradex.mp3.downloader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A list that asks its OnLoadListener for more rows when a scroll stops at its last row; it asks
 * again only after onLoadComplete().
 */
public class AutoLoadListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnLoadListener {
        void onLoad();
    }

    private OnLoadListener mListener;
    private boolean isLoading = false;

    public AutoLoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public void setOnLoadListener(OnLoadListener listener) {
        mListener = listener;
    }

    public void onLoadComplete() {
        isLoading = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // With no rows, getLastVisiblePosition() is -1, which equals getCount() - 1, so without
        // the count check an empty list would ask to load.
        if (scrollState == SCROLL_STATE_IDLE && !isLoading && mListener != null && getCount() > 0
                && getLastVisiblePosition() == getCount() - 1) {
            // The flag is set before calling out, and only onLoadComplete clears it: if the owner
            // never calls it, even after a failed load, no later scroll asks again.
            isLoading = true;
            mListener.onLoad();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
