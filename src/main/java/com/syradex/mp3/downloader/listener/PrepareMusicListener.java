/*
 * Callbacks for preparing a Music: the start, success with the result, and failure.
 */
package com.syradex.mp3.downloader.listener;

import com.syradex.mp3.downloader.model.Music;

public interface PrepareMusicListener {
    void onPrepare();
    void onSuccess(Music music);
    void onFail();
}
