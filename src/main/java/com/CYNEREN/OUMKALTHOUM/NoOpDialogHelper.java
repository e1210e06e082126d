package com.CYNEREN.OUMKALTHOUM;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * AdHelper that never shows anything. It is unavailable, has zero height, and setupView and show
 * always return false.
 */
public final class NoOpDialogHelper extends AdHelper {

    @Override
    protected boolean setupView(Activity activity, View adView) { return false; }

    @Override
    public boolean show(
            Activity activity,
            ViewGroup container,
            AdContainer adContainer) {
        return false;
    }

    @Override
    protected int getHeight() { return 0; }

    @Override
    protected boolean isAvailable() { return false; }
}
