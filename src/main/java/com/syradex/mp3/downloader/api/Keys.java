package com.syradex.mp3.downloader.api;

/**
 * Service keys, read by name through KeyStore.getKey.
 */
public class Keys {
    public static final String BUGLY_APP_ID = "YOUR_BUGLY_APP_ID";
}
