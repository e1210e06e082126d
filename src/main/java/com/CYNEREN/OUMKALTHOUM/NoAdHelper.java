/*
 * An ad helper that never shows ads: it reports itself unavailable, returns layout id 0 and
 * returns false from both show methods, whatever arguments they are given.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NoAdHelper
extends AdHelper {
    @Override
    protected final int getAdLayout() {
        return 0;
    }

    @Override
    protected final boolean isAvailable() {
        return false;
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
