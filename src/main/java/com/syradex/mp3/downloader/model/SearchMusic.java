/*
 * Gson binding for a search response nested as result, then song_info, then song_list. Each list
 * item becomes a Song. Several of its fields are renamed from the JSON keys by @SerializedName,
 * and the remaining fields bind by their own names or are filled through setters. Callers must
 * null-check each level in turn, because any missing JSON object leaves that field null.
 */
package com.syradex.mp3.downloader.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchMusic {

    private Result result;

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    /**
     * Middle layer that only unwraps the song_info object.
     */
    public static class Result {

        @SerializedName("song_info")
        private SongInfo songInfo;

        public SongInfo getSongInfo() {
            return songInfo;
        }

        public void setSongInfo(SongInfo songInfo) {
            this.songInfo = songInfo;
        }
    }

    /**
     * Holds the song_list array. It is null, not empty, when the key is absent.
     */
    public static class SongInfo {

        @SerializedName("song_list")
        private List<Song> songList;

        public List<Song> getSongList() {
            return songList;
        }

        public void setSongList(List<Song> songList) {
            this.songList = songList;
        }
    }

    /**
     * One search hit. Unannotated fields such as songPathM800, songmid or time take a value from
     * JSON only when the key matches their exact field name.
     */
    public static class Song {

        @SerializedName("song_id")
        private String songid;

        /**
         * The JSON key title lands in songname, so getTitle-style callers must use getSongname.
         */
        @SerializedName("title")
        private String songname;

        /**
         * The JSON author key feeds artistname.
         */
        @SerializedName("author")
        private String artistname;

        private String album_title;

        private String songPathM800;

        private String songPathM500;

        private String time;

        private String versions;

        private String songmid;

        private String songBigPic;

        /**
         * A primitive int, so it is 0, not null, when the response omits it.
         */
        private int duation;

        /**
         * Only the small picture key is mapped. songBigPic has no annotation and keeps its own
         * field name.
         */
        @SerializedName("pic_small")
        private String songPic;

        public int getDuation() {
            return duation;
        }

        public void setDuation(int duation) {
            this.duation = duation;
        }

        public String getTime() {
            return time;
        }

        public String getSongBigPic() {
            return songBigPic;
        }

        public void setSongBigPic(String songBigPic) {
            this.songBigPic = songBigPic;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getSongmid() {
            return songmid;
        }

        public void setSongmid(String songmid) {
            this.songmid = songmid;
        }

        public String getSongPathM800() {
            return songPathM800;
        }

        public void setSongPathM800(String songPathM800) {
            this.songPathM800 = songPathM800;
        }

        public String getSongPathM500() {
            return songPathM500;
        }

        public void setSongPathM500(String songPathM500) {
            this.songPathM500 = songPathM500;
        }

        public String getSongname() {
            return songname;
        }

        public void setSongname(String songname) {
            this.songname = songname;
        }

        public String getArtistname() {
            return artistname;
        }

        public String getVersions() {
            return versions;
        }

        public void setVersions(String versions) {
            this.versions = versions;
        }

        public String getAlbum_title() {
            return album_title;
        }

        public void setAlbum_title(String album_title) {
            this.album_title = album_title;
        }

        public void setArtistname(String artistname) {
            this.artistname = artistname;
        }

        public String getSongid() {
            return songid;
        }

        public String getSongPic() {
            return songPic;
        }

        public void setSongPic(String songPic) {
            this.songPic = songPic;
        }

        public void setSongid(String songid) {
            this.songid = songid;
        }
    }

}
