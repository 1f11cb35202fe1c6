package com.syradex.mp3.downloader.model;

/**
 * Gson root of a song's download info: songinfo.pic_radio is the cover, bitrate.file_link the
 * audio and bitrate.file_duration its length in seconds. Each part is null when absent.
 */
public class DownloadInfo {
    private SongInfo songinfo;
    private Bitrate bitrate;

    public SongInfo getSonginfo() {
        return songinfo;
    }

    public Bitrate getBitrate() {
        return bitrate;
    }

    public static class SongInfo {
        private String pic_radio;

        public String getPic_radio() {
            return pic_radio;
        }
    }

    public static class Bitrate {
        private String file_link;
        private int file_duration;

        public String getFile_link() {
            return file_link;
        }

        public int getFile_duration() {
            return file_duration;
        }
    }
}
