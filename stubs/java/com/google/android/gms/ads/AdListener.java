package com.google.android.gms.ads;

/**
 * Plain stand-in for the Google Mobile Ads service's ad events.
 */
public class AdListener {

    public void onAdLoaded() {
    }
}
