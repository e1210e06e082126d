package com.CYNEREN.OUMKALTHOUM;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * One banner network. The fallback manager sets fallbackCallback and fromFallback before it shows
 * a network in place of one that failed; the lifecycle calls do nothing unless a network needs them.
 */
public abstract class AdHelper {
    ActivityViewCallback fallbackCallback;
    boolean fromFallback;

    /**
     * Puts a banner into the container; false when this network shows none.
     */
    public abstract boolean showBanner(Activity activity, ViewGroup container, SwipeDirection direction);

    protected abstract boolean isAvailable();

    /**
     * The layout that replaces the placeholder view when this network is shown as a fallback.
     */
    protected abstract int getAdLayout();

    protected abstract boolean show(Activity activity, View adView);

    void destroy(Activity activity) {
    }

    void pause(Activity activity) {
    }

    void resume(Activity activity) {
    }
}
