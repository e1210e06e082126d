/*
 * An ad helper that never shows anything: it reports itself unavailable, both show methods return
 * false without touching the views, and the ad layout id is 0.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NoAdsStub extends AdHelper {
    @Override
    protected final boolean isAvailable() {
        return false;
    }

    @Override
    public final boolean showBanner(Activity activity, ViewGroup viewgroup, SwipeDirection direction) {
        return false;
    }

    @Override
    protected final boolean show(Activity activity, View view) {
        return false;
    }

    @Override
    protected final int getAdLayout() {
        return 0;
    }
}
