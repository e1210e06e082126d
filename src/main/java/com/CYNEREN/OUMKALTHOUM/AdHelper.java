package com.CYNEREN.OUMKALTHOUM;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * One banner network. A network shows nothing unless it overrides these calls. The fallback
 * manager sets fallbackCallback and fromFallback before it shows a network in place of one that
 * failed.
 */
public abstract class AdHelper {
    ActivityViewCallback fallbackCallback;
    boolean fromFallback;

    /**
     * Puts a banner into the container; false when this network shows none.
     */
    public boolean showBanner(Activity activity, ViewGroup container, SwipeDirection direction) {
        return false;
    }

    protected boolean isAvailable() {
        return false;
    }

    /**
     * The layout that replaces the placeholder view when this network is shown as a fallback; 0
     * when it has none.
     */
    protected int getAdLayout() {
        return 0;
    }

    protected boolean show(Activity activity, View adView) {
        return false;
    }

    void destroy(Activity activity) {
    }

    void pause(Activity activity) {
    }

    void resume(Activity activity) {
    }
}
