package com.google.android.gms.ads;

import android.content.Context;

/**
 * Plain stand-in for the ad service's interstitial: it never loads, so isLoaded() answers false
 * and no ad is shown.
 */
public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    /**
     * Ignores the ID, which the real class uses when loading an ad.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
