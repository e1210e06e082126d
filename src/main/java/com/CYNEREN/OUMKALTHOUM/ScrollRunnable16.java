/*
 * Scrolls the given ScrollView to the owner's trackInfoScrollY, reading that value when the
 * runnable runs rather than when it is built.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.ScrollView;

final class ScrollRunnable16 implements Runnable {
    final Audio121174 audio;
    final ScrollView scrollView;

    ScrollRunnable16(Audio121174 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.audio.trackInfoScrollY);
    }
}
