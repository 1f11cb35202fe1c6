/*
 * A read-only song record from the QQ search and top lists. songid and songmid both identify the
 * track, and albumname and albummid identify its album.
 */
package com.syradex.mp3.downloader.model;

import java.util.List;

/**
 * A song as the QQ search and top lists give it.
 */
public class QQMusic {
    private long songid;
    private String songmid;
    private String songname;
    /**
     * A song can have several singers, and each Singer holds only a name.
     */
    private List<Singer> singer;
    private String albumname;
    private String albummid;

    public long getSongid() {
        return songid;
    }

    public String getSongmid() {
        return songmid;
    }

    public String getSongname() {
        return songname;
    }

    public List<Singer> getSinger() {
        return singer;
    }

    public String getAlbumname() {
        return albumname;
    }

    public String getAlbummid() {
        return albummid;
    }

    public static class Singer {
        private String name;

        public String getName() {
            return name;
        }
    }
}
