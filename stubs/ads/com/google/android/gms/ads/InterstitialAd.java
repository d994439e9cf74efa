// Stand-in for the ad SDK (an outside ad service that can't be had here): only the members this
// app calls. It never has an ad loaded, so show() is never reached through isLoaded().
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Ignores the request and fetches nothing, where the real SDK starts loading an ad here.
     */
    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
