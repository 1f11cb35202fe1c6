package com.syradex.mp3.downloader.model;

import cn.bmob.v3.BmobObject;

/**
 * Bmob record carrying a vKey and guid string pair. Both are plain strings that stay null until
 * set or loaded from the backend.
 */
public class QQKey extends BmobObject {

    private String vKey;

    private String guid;

    public String getvKey() {
        return vKey;
    }

    public void setvKey(String vKey) {
        this.vKey = vKey;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }
}
