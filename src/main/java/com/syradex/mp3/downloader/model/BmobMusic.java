/*
 * Plain data record for one stored track, extended from the Bmob SDK's BmobObject so it can be
 * saved and queried as a Bmob record. It holds the cover picture, audio file and lyric file as
 * BmobFile references, alongside text metadata, a play count and an owner id. The selection flag
 * defaults to false and is a local field that nothing else here reads or writes.
 */
package com.syradex.mp3.downloader.model;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobFile;

public class BmobMusic extends BmobObject {
    private BmobFile pic;

    private BmobFile music_link;

    private BmobFile lrc_link;

    private String title;

    private String album_title;

    private String artist_name;

    private String playTime;

    // 被选中
    private boolean isSelect = false;

    /**
     * Boxed, so it stays null, not 0, when no count was ever set.
     */
    private Integer listen_count;

    /**
     * A primitive int, so it reads as 0 until setType is called.
     */
    private int type;

    private String uId;

    public BmobFile getPic() {
        return pic;
    }

    public void setPic(BmobFile pic) {
        this.pic = pic;
    }

    public BmobFile getMusic_link() {
        return music_link;
    }

    public void setMusic_link(BmobFile music_link) {
        this.music_link = music_link;
    }

    public BmobFile getLrc_link() {
        return lrc_link;
    }

    public void setLrc_link(BmobFile lrc_link) {
        this.lrc_link = lrc_link;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAlbum_title() {
        return album_title;
    }

    public String getPlayTime() {
        return playTime;
    }

    public void setPlayTime(String playTime) {
        this.playTime = playTime;
    }

    public void setAlbum_title(String album_title) {
        this.album_title = album_title;
    }

    public String getArtist_name() {
        return artist_name;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public Integer getListen_count() {
        return listen_count;
    }

    public void setListen_count(Integer listen_count) {
        this.listen_count = listen_count;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public void setArtist_name(String artist_name) {
        this.artist_name = artist_name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * The accessor names getuId and setuId keep the field's lower-case first letter as it stands.
     */
    public String getuId() {
        return uId;
    }

    public void setuId(String uId) {
        this.uId = uId;
    }
}
