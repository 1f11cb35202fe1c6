/*
 * Fills one share dialog with title, text, image and music link, then shows it for the single
 * platform given. The same url serves as both the title link and the shared link.
 */
package com.syradex.mp3.downloader.utils;

import android.content.Context;

import cn.sharesdk.onekeyshare.OnekeyShare;

public class ShareUtils {

    /**
     * Shares a song to one platform through the sharing service.
     */
    public static void showOnekeyshare(Context context, String title, String url, String thumb, String text,
                                       String platform, String musicUrl) {
        OnekeyShare oks = new OnekeyShare();
        oks.setPlatform(platform);
        oks.setTitle(title);
        oks.setTitleUrl(url);
        oks.setText(text);
        oks.setImageUrl(thumb);
        oks.setUrl(url);
        oks.setMusicUrl(musicUrl);
        oks.show(context);
    }
}
