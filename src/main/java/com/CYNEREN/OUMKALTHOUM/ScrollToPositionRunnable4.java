/*
 * Scrolls the ScrollView to x 0 and y trackInfoScrollY. The offset is read when the runnable runs,
 * not when it is created.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.ScrollView;

final class ScrollToPositionRunnable4 implements Runnable {
    final Audio121188 audio;
    final ScrollView scrollView;

    ScrollToPositionRunnable4(Audio121188 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    public final void run() {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
