package com.syradex.mp3.downloader.activity;

import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.syradex.mp3.downloader.application.AppConfig;

public class BaseActivity extends AppCompatActivity {
    /**
     * Whether ads are shown, from the OpenAndClose record; off until it is read.
     */
    public static boolean isAdOpen = false;

    /**
     * Loads a full-screen ad and shows it once loaded, when ads are on.
     */
    public void loadAD() {
        if (!isAdOpen) {
            return;
        }
        final InterstitialAd ad = new InterstitialAd(this);
        ad.setAdUnitId(AppConfig.ADMOB_POPUP_ID);
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                ad.show();
            }
        });
        ad.loadAd(new AdRequest.Builder().build());
    }
}
