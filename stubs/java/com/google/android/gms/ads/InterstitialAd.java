package com.google.android.gms.ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain stand-in for the Google Mobile Ads service's full-screen ad: it records the ad unit of
 * each load request; no ad service is reached, so no ad ever loads or shows.
 */
public class InterstitialAd {

    public static final List<String> REQUESTED = new ArrayList<>();
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
        REQUESTED.add(adUnitId);
    }

    public void show() {
    }
}
