/*
 * Single continuation callback, run once a network check lets the action proceed.
 */
package com.syradex.mp3.downloader.listener;

public interface CheckNetListener {
    void next();
}
