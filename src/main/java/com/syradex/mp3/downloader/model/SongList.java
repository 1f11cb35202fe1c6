/*
 * A song list entry with cover link pic_300, title, tag and the listid that names it, readable
 * through getters only.
 */
package com.syradex.mp3.downloader.model;

public class SongList {
    private String pic_300;
    private String title;
    private String tag;
    private String listid;

    public String getPic_300() {
        return pic_300;
    }

    public String getTitle() {
        return title;
    }

    public String getTag() {
        return tag;
    }

    public String getListid() {
        return listid;
    }
}
