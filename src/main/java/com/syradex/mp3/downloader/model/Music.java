/*
 * Holds one song for the player and for the collect table. Only fields marked @Column are stored,
 * so type and from come back null for a song read from the table, and PlayService then picks its
 * loader by song_type instead. path serves as a local file path or a stream link, and PlayService
 * also uses it to find the song's place in the queue.
 */
package com.syradex.mp3.downloader.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A song to play: a local file or an online track. Collected songs are stored in the "music"
 * table; song_type tells where a collected song came from ("qq", "baidu" or From.MyMp3's name).
 */
@Table(name = "music")
public class Music {

    /**
     * LOCAL makes PlayService start the song at once, with no lookup of its source.
     */
    public enum Type {
        ONLINE, LOCAL
    }

    /**
     * Kept in memory only; a collected song carries its origin as the song_type string instead,
     * for example From.MyMp3.name().
     */
    public enum From {
        QQ, MyMp3
    }

    /**
     * Generated by the database on save (autoGen), not set by the app.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private long id;
    /**
     * Not a column, so it is lost once the song is stored and read back.
     */
    private Type type;
    /**
     * Not a column either; PlayService falls back to song_type when this is null.
     */
    private From from;
    @Column(name = "song_id")
    private long song_id;
    @Column(name = "songmid")
    private String songmid;
    @Column(name = "title")
    private String title;
    @Column(name = "artist")
    private String artist;
    /**
     * A file path for local songs or a link for online ones; PlayService fills it from the
     * download info when it is empty.
     */
    @Column(name = "path")
    private String path;
    @Column(name = "coverPath")
    private String coverPath;
    /**
     * Milliseconds: PlayService stores file_duration seconds times 1000, so 215 s becomes 215000.
     */
    @Column(name = "duration")
    private long duration;
    @Column(name = "fileName")
    private String fileName;
    @Column(name = "song_pic")
    private String song_pic;
    /**
     * Compared as the exact strings "qq" and "MyMp3" when PlayService chooses how to load the
     * song.
     */
    @Column(name = "song_type")
    private String song_type;

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public From getFrom() {
        return from;
    }

    public void setFrom(From from) {
        this.from = from;
    }

    public long getSong_id() {
        return song_id;
    }

    public void setSong_id(long song_id) {
        this.song_id = song_id;
    }

    public String getSongmid() {
        return songmid;
    }

    public void setSongmid(String songmid) {
        this.songmid = songmid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getSong_pic() {
        return song_pic;
    }

    public void setSong_pic(String song_pic) {
        this.song_pic = song_pic;
    }

    public String getSong_type() {
        return song_type;
    }

    public void setSong_type(String song_type) {
        this.song_type = song_type;
    }
}
