/*
 * Each run flips the activity's timeCurrentView between visible and invisible, driven by
 * blinkVisible, which it then negates so that the next run shows the opposite state. Nothing
 * happens while the view is null.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.view.View;

    final class BlinkIndicatorRunnable implements Runnable {
        final Audio121153 activity;

        BlinkIndicatorRunnable(Audio121153 activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            if (activity.timeCurrentView != null) {
                if (activity.blinkVisible) {
                    activity.timeCurrentView.setVisibility(View.VISIBLE);
                } else {
                    activity.timeCurrentView.setVisibility(View.INVISIBLE);
                }
                activity.blinkVisible = !activity.blinkVisible;
            }
        }
    }
