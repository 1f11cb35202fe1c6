/*
 * Holds service identifiers, some of which MusicApplication passes to Bmob, Umeng and the Mobile
 * Ads SDK at startup; QQ_GUID, V_KEY and AD_POPUP_NUM are static fields that can be changed at
 * runtime.
 */
package com.syradex.mp3.downloader.application;

public class AppConfig {
    public static final String ADMOB_NATIVE_ID = "YOUR_ADMOB_APP_ID";
    public static final String ADMOB_POPUP_ID = "YOUR_ADMOB_POPUP_UNIT_ID";
    public static final String ADMOB_ID = "YOUR_ADMOB_APP_ID";
    public static final   String BMOB_ID = "YOUR_BMOB_APP_ID";

    public static final   String UMENG_ID = "YOUR_UMENG_APP_KEY";

    public static String QQ_GUID = "YOUR_QQ_GUID";
    public static String V_KEY;

    public static int AD_POPUP_NUM = 5;


}
