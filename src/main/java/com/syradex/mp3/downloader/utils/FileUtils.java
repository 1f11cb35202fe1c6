/*
 * Gives the paths of the app's music, lyric, album and sound folders, each ending in "/". It also
 * builds the "artist - title" file names that the scanner and cover lookup depend on.
 * getMusicDir() + getMp3FileName("A", "B") gives ".../Music/A - B.mp3".
 */
package com.syradex.mp3.downloader.utils;

import com.syradex.mp3.downloader.application.AppCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * The app's folders under its external files folder (each made if missing, each ending in "/")
 * and the names of a song's files: "artist - title" with .mp3, .lrc or .png.
 */
public class FileUtils {

    /**
     * Creates the folder on first use; the result of mkdirs is not checked, so the folder can
     * still be missing.
     */
    private static String getDir(String name) {
        File dir = new File(AppCache.getContext().getExternalFilesDir(null), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getPath() + "/";
    }

    public static String getMusicDir() {
        return getDir("Music");
    }

    public static String getLrcDir() {
        return getDir("Lyric");
    }

    public static String getAlbumDir() {
        return getDir("Album");
    }

    public static String getSoundDir() {
        return getDir("Sound");
    }

    /**
     * MusicUtils.scanMusic splits on this " - " separator, so an artist containing " - " reads
     * back wrong.
     */
    public static String getMp3FileName(String artist, String title) {
        return artist + " - " + title + ".mp3";
    }

    public static String getLrcFileName(String artist, String title) {
        return artist + " - " + title + ".lrc";
    }

    public static String getAlbumFileName(String artist, String title) {
        return artist + " - " + title + ".png";
    }

    /**
     * Overwrites any existing file in UTF-8. An IOException is only printed, so a caller cannot
     * tell that the write failed.
     */
    public static void saveLrcFile(String path, String content) {
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(path), "UTF-8")) {
            writer.write(content);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
