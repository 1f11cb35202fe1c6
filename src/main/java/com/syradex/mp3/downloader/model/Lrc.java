/*
 * Holds lyric text in two slots that Gson fills from JSON. lrcContentQQ has no annotation, so Gson
 * matches it by its field name.
 */
package com.syradex.mp3.downloader.model;

import com.google.gson.annotations.SerializedName;

public class Lrc {

    @SerializedName("lrcContent")
    private String lrcContent;

    private String lrcContentQQ;

    public String getLrcContent() {
        return lrcContent;
    }

    public void setLrcContent(String lrcContent) {
        this.lrcContent = lrcContent;
    }

    public String getLrcContentQQ() {
        return lrcContentQQ;
    }

    public void setLrcContentQQ(String lrcContentQQ) {
        this.lrcContentQQ = lrcContentQQ;
    }
}
