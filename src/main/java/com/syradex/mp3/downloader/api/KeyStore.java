/*
 * Reads a String constant by name through reflection on a Keys class in this package, returning an
 * empty string if the class, the field or the cast fails.
 */
package com.syradex.mp3.downloader.api;

import java.lang.reflect.Field;

public class KeyStore {


    public static final String BUGLY_APP_ID = "BUGLY_APP_ID";


    public static String getKey(String keyName) {
        String value;
        try {
            Class<?> clazz = Class.forName(KeyStore.class.getPackage().getName() + ".Keys");
            Field f = clazz.getField(keyName);
            f.setAccessible(true);
            value = (String) f.get(null);
        } catch (Exception e) {
            value = "";
        }
        return value;
    }


}
