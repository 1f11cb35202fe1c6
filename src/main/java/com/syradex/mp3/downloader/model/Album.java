/*
 * Read-only album record with cover pic_radio, author, title and publishtime. No setter or
 * constructor is shown, so every field reads null until something fills it.
 */
package com.syradex.mp3.downloader.model;

public class Album {
    private String pic_radio;
    private String author;
    private String title;
    private String publishtime;

    public String getPic_radio() {
        return pic_radio;
    }

    public String getAuthor() {
        return author;
    }

    public String getTitle() {
        return title;
    }

    public String getPublishtime() {
        return publishtime;
    }
}
