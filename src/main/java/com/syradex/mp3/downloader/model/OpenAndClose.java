package com.syradex.mp3.downloader.model;

import cn.bmob.v3.BmobObject;

/**
 * Bmob record holding an on/off switch and an ad count. Both fields are boxed, so each getter
 * returns null until a value is set.
 */
public class OpenAndClose extends BmobObject {

    private Boolean isOpen;

    private Integer Ad_num;

    public Boolean isOpen() {
        return isOpen;
    }

    public void setOpen(Boolean open) {
        isOpen = open;
    }

    public Integer getAd_num() {
        return Ad_num;
    }

    public void setAd_num(Integer ad_num) {
        Ad_num = ad_num;
    }
}
