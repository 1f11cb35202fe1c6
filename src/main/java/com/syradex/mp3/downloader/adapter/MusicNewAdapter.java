package com.syradex.mp3.downloader.adapter;

/**
 * Rows of the newest Bmob songs, the same as the hot list's.
 */
public class MusicNewAdapter extends MusicHotAdapter {
}
