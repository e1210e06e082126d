/*
 * Each run applies blinkVisible to the current-time view of an Audio121109 screen and then flips
 * the flag, so successive runs alternate between visible and invisible. While the view is null,
 * nothing changes.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.view.View;

final class BlinkRunnable109 implements Runnable {
    final Audio121109 activity;

    BlinkRunnable109(final Audio121109 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (this.activity.currentTimeView != null) {
            if (this.activity.blinkVisible) {
                this.activity.currentTimeView.setVisibility(View.VISIBLE);
            }
            else {
                this.activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.activity.blinkVisible = !this.activity.blinkVisible;
        }
    }
}
