/*
 * Turns the files in the music folder into local songs, and can make a file the default ringtone.
 * The scan reads artist and title from names shaped like those FileUtils builds, and attaches a
 * cover when an album image of the same name exists.
 */
package com.syradex.mp3.downloader.utils;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;

import com.syradex.mp3.downloader.model.Music;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MusicUtils {

    /**
     * Makes the file the phone's default ringtone.
     */
    public static void setRinger(Context context, File file) {
        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, Uri.fromFile(file));
        ToastUtils.show("Ringtone set: " + file.getName());
    }

    /**
     * The mp3 files of the music folder as local songs, artist and title from "artist - title.mp3".
     */
    public static List<Music> scanMusic() {
        List<Music> musics = new ArrayList<>();
        // listFiles returns null when the folder cannot be read, and the scan then yields an empty
        // list.
        File[] files = new File(FileUtils.getMusicDir()).listFiles();
        if (files == null) {
            return musics;
        }
        for (File file : files) {
            String name = file.getName();
            // Takes the first " - ", so "A - B - C.mp3" gives artist "A" and title "B - C".
            int split = name.indexOf(" - ");
            if (!name.endsWith(".mp3") || split < 0) {
                continue;
            }
            Music music = new Music();
            music.setType(Music.Type.LOCAL);
            music.setFileName(name);
            music.setArtist(name.substring(0, split));
            // split + 3 skips the separator and length - 4 drops ".mp3".
            music.setTitle(name.substring(split + 3, name.length() - 4));
            music.setPath(file.getPath());
            // The cover is found by the same artist and title naming in the Album folder.
            File cover = new File(FileUtils.getAlbumDir(), FileUtils.getAlbumFileName(music.getArtist(), music.getTitle()));
            if (cover.exists()) {
                music.setCoverPath(cover.getPath());
            }
            musics.add(music);
        }
        return musics;
    }
}
