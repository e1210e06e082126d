package com.CYNEREN.OUMKALTHOUM;

import android.widget.ScrollView;

/**
 * Restores the vertical offset saved in trackInfoScrollY; x is always 0.
 */
final class ScrollToEndRunnable2 implements Runnable {
    final Audio121165 activity;
    final ScrollView sv;

    ScrollToEndRunnable2(final Audio121165 activity, final ScrollView sv) {
        this.activity = activity;
        this.sv = sv;
    }

    @Override
    public final void run() {
        this.sv.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
