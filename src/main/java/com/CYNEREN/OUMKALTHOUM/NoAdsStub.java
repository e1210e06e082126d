package com.CYNEREN.OUMKALTHOUM;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Ad helper that never shows or places an ad and reserves zero height for one.
 */
public final class NoAdsStub extends AdHelper {
    @Override
    protected final boolean shouldShowAd() {
        return false;
    }

    @Override
    public final boolean placeAd(Activity activity, ViewGroup viewgroup, AdContainer adcontainer) {
        return false;
    }

    @Override
    protected final boolean canShowAd(Activity activity, View view) {
        return false;
    }

    @Override
    protected final int getAdHeight() {
        return 0;
    }
}
