package com.CYNEREN.OUMKALTHOUM;

import android.widget.ScrollView;

/**
 * Restores the vertical offset saved in trackInfoScrollY; x is always 0.
 */
final class ScrollToEndRunnableAlt implements Runnable {
    final Audio121109 activity;
    final ScrollView sv;

    ScrollToEndRunnableAlt(final Audio121109 activity, final ScrollView sv) {
        this.activity = activity;
        this.sv = sv;
    }

    @Override
    public final void run() {
        this.sv.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
