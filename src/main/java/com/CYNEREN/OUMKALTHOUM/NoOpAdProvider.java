package com.CYNEREN.OUMKALTHOUM;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Implements AdHelper so that nothing is shown. isAvailable, showBanner and show all return false,
 * and getAdLayout returns 0, so callers always get a negative or empty answer.
 */
public final class NoOpAdProvider extends AdHelper {
    @Override
    protected final boolean isAvailable() {
        return false;
    }

    @Override
    protected final int getAdLayout() {
        return 0;
    }

    @Override
    public final boolean showBanner(Activity activity, ViewGroup viewGroup, SwipeDirection direction) {
        return false;
    }

    @Override
    protected final boolean show(Activity activity, View view) {
        return false;
    }
}
