package cn.sharesdk.onekeyshare;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Plain stand-in for the sharing service's one-key share: show() records what would be shared
 * (platform, title, text, links, image) in SHOWN; nothing is sent.
 */
public class OnekeyShare {

    public static final List<HashMap<String, String>> SHOWN = new ArrayList<>();
    private final HashMap<String, String> params = new HashMap<>();

    public void setPlatform(String platform) {
        params.put("platform", platform);
    }

    public void setTitle(String title) {
        params.put("title", title);
    }

    public void setTitleUrl(String titleUrl) {
        params.put("titleUrl", titleUrl);
    }

    public void setText(String text) {
        params.put("text", text);
    }

    public void setImageUrl(String imageUrl) {
        params.put("imageUrl", imageUrl);
    }

    public void setUrl(String url) {
        params.put("url", url);
    }

    public void setMusicUrl(String musicUrl) {
        params.put("musicUrl", musicUrl);
    }

    public void show(Context context) {
        SHOWN.add(params);
    }
}
