/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads): there is no ad network here, so
 * no load ever fills and the ad never becomes loaded. The app sets no listener on it.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoaded() {
        return false;
    }

    /**
     * Does nothing while the ad is not loaded, which is always.
     */
    public void show() {
    }
}
