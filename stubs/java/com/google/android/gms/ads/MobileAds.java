package com.google.android.gms.ads;

import android.content.Context;

/**
 * Plain stand-in for the Google Mobile Ads service's set-up call.
 */
public class MobileAds {

    public static void initialize(Context context, String appId) {
    }
}
