package com.CYNEREN.OUMKALTHOUM;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in (README, Stand-ins): the base of the banner networks that are not built into the app.
 * None of them ever has an ad.
 */
abstract class AbsentAdNetwork extends AdHelper {
    @Override
    public final boolean showBanner(Activity activity, ViewGroup container, SwipeDirection direction) {
        return false;
    }

    @Override
    protected final boolean isAvailable() {
        return false;
    }

    @Override
    protected final int getAdLayout() {
        return 0;
    }

    @Override
    protected final boolean show(Activity activity, View adView) {
        return false;
    }
}
