/*
 * A read-only record of one music video for display. Only videoId is numeric, and every other
 * value is text. The artists list wraps each artist's name in an Artist object.
 */
package com.syradex.mp3.downloader.model;

import java.util.List;

/**
 * A music video: duration, dateCreated and image are display strings; image has no scheme.
 */
public class YinYueMV {
    private String title;
    private String description;
    private String duration;
    private List<Artist> artists;
    private String dateCreated;
    /**
     * Has no scheme, so a caller must add one before loading it as a URL.
     */
    private String image;
    private long videoId;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getDuration() {
        return duration;
    }

    public List<Artist> getArtists() {
        return artists;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public String getImage() {
        return image;
    }

    public long getVideoId() {
        return videoId;
    }

    public static class Artist {
        private String artistName;

        public String getArtistName() {
            return artistName;
        }
    }
}
