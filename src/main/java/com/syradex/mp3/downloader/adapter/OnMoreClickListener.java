/*
 * Receives the list position of a row whose more button was tapped.
 */
package com.syradex.mp3.downloader.adapter;

public interface OnMoreClickListener {
    void onMoreClick(int position);
}
