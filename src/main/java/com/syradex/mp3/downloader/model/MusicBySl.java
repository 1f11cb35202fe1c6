package com.syradex.mp3.downloader.model;

/**
 * A song known by its song_id, with its title and author.
 */
public class MusicBySl {
    private String song_id;
    private String title;
    private String author;

    public String getSong_id() {
        return song_id;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }
}
