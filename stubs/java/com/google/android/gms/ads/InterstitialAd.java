/*
 * Stand-in for Google Mobile Ads, which no registry here serves: only the members the app calls.
 * It never has an ad to give.
 */
package com.google.android.gms.ads;

import android.content.Context;

/** loadAd answers its listener at once with onAdFailedToLoad, as when no ad is served. */
public class InterstitialAd {
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        if (adListener != null) {
            adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }

    public void show() {
    }
}
