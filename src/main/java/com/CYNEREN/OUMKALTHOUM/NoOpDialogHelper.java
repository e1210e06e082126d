package com.CYNEREN.OUMKALTHOUM;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * AdHelper that never shows anything. It is unavailable, has zero height, and show and showBanner
 * always return false.
 */
public final class NoOpDialogHelper extends AdHelper {

    @Override
    protected boolean show(Activity activity, View adView) { return false; }

    @Override
    public boolean showBanner(
            Activity activity,
            ViewGroup container,
            SwipeDirection direction) {
        return false;
    }

    @Override
    protected int getAdLayout() { return 0; }

    @Override
    protected boolean isAvailable() { return false; }
}
