package com.google.android.gms.ads;

/**
 * Stand-in (README, Stand-ins) for the Google Mobile Ads listener: no ad network is built into the
 * app, so nothing calls it.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
