package com.syradex.mp3.downloader.model;

/**
 * A row of today's list: a song known by its song_id, with its big cover.
 */
public class TodayMusic extends MusicBySl {
    private String pic_big;

    public String getPic_big() {
        return pic_big;
    }
}
