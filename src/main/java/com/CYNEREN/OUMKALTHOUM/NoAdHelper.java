package com.CYNEREN.OUMKALTHOUM;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * AdHelper that never shows a banner: zero height, and every load or show call returns false.
 */
public final class NoAdHelper
extends AdHelper {
    @Override
    protected final int getBannerHeight() {
        return 0;
    }

    @Override
    protected final boolean hasBanner() {
        return false;
    }

    @Override
    public final boolean loadBanner(Activity activity, ViewGroup viewGroup, AdContainer adContainer) {
        return false;
    }

    @Override
    protected final boolean showBannerIn(Activity activity, View view) {
        return false;
    }
}
