package com.CYNEREN.OUMKALTHOUM;

import android.app.Activity;

/**
 * Stand-in (README, Stand-ins) for the AdMob interstitial network: it never initializes, is never
 * ready and never shows an ad, so the manager runs every dismiss action itself.
 */
final class InterstitialAdController extends InterstitialHelperBase {
    Object currentAd;

    @Override
    boolean initializeInterstitial(Activity activity) {
        return false;
    }

    @Override
    boolean isReady() {
        return false;
    }

    @Override
    boolean showInterstitial(Activity activity, Runnable dismissAction) {
        return false;
    }

    void requestNextAd() {
    }

    void clearLoading() {
    }

    void loadPendingAd() {
    }
}
