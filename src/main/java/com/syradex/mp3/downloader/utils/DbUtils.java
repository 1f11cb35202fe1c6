/*
 * Saves collected songs to the database configured by MusicApplication.daoConfig and reads them
 * back. After each save it asks the playing screen to refresh its lists.
 */
package com.syradex.mp3.downloader.utils;

import com.syradex.mp3.downloader.application.AppCache;
import com.syradex.mp3.downloader.application.MusicApplication;
import com.syradex.mp3.downloader.model.Music;
import com.syradex.mp3.downloader.service.PlayService;

import org.xutils.ex.DbException;
import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

/**
 * The collected songs, kept in the xUtils database; collecting one updates the music lists.
 */
public class DbUtils {

    public static void collect(Music music) {
        try {
            x.getDb(MusicApplication.daoConfig).save(music);
            ToastUtils.show("Collected: " + music.getTitle());
            // The service or its listener may be absent, so both are checked before the refresh.
            PlayService service = AppCache.getPlayService();
            if (service != null && service.getOnPlayEventListener() != null) {
                service.getOnPlayEventListener().onMusicListUpdate();
            }
        } catch (DbException e) {
            // A failed save is only printed, with no toast and no list refresh.
            e.printStackTrace();
        }
    }

    /**
     * Never returns null: an empty table or a database error both give an empty list.
     */
    public static List<Music> getCollectList() {
        try {
            List<Music> list = x.getDb(MusicApplication.daoConfig).findAll(Music.class);
            if (list != null) {
                return list;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }
}
