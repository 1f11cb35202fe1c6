/*
 * Holds shared string keys for extras, such as the music list type and ting_uid.
 */
package com.syradex.mp3.downloader.constants;

public interface Extras {
    String EXTRA_NOTIFICATION = "com.syradex.mp3.downloader.notification";
    String MUSIC_LIST_TYPE="music_list_type"; //榜单类型
    String TING_UID="ting_uid";
}
