/*
 * Scrolls the ScrollView to x 0 and y trackInfoScrollY. The offset is read at run time, so later
 * changes to the field apply.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.ScrollView;

final class ScrollToPositionRunnableB implements Runnable {
    final Audio121189 audio;
    final ScrollView scrollView;

    ScrollToPositionRunnableB(Audio121189 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    public final void run() {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
