/*
 * Reports whether the display is at most 500 pixels tall, using window metrics for an Activity and
 * resource metrics for other contexts. For example, a height of 480 returns true and 800 returns
 * false. A null context returns false.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class ScreenUtils {
    public static boolean isSmallScreen(Context context) {
        boolean result;
        DisplayMetrics metrics = new DisplayMetrics();
        if (context != null) {
            // For an Activity, the default display's metrics are written into the DisplayMetrics
            // object created above.
            if (context instanceof Activity) {
                ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            } else {
                Resources res = context.getResources();
                metrics = new DisplayMetrics();
                // If there are no resources, metrics stays a fresh DisplayMetrics whose
                // heightPixels is 0, so the method returns true.
                if (res != null) {
                    metrics = res.getDisplayMetrics();
                }
            }
        }
        if (context == null || metrics == null) {
            result = true;
        } else if (metrics.heightPixels > 500) {
            result = true;
        } else {
            result = false;
        }
        // The result is inverted: true here means the screen is large or unknown, so the method
        // returns false.
        if (result) {
            return false;
        }
        return true;
    }
}
