package com.syradex.mp3.downloader.utils;

import com.syradex.mp3.downloader.application.MusicApplication;
import com.syradex.mp3.downloader.model.Music;

import org.xutils.ex.DbException;
import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

/**
 * The collected songs, kept in the xUtils database.
 */
public class DbUtils {

    public static void collect(Music music) {
        try {
            x.getDb(MusicApplication.daoConfig).save(music);
            ToastUtils.show("Collected: " + music.getTitle());
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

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
