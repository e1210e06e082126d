/*
 * Scrolls the given ScrollView to trackInfoScrollY on Audio121168, keeping x at 0. The offset is
 * read when run() executes, not when the runnable is built.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.ScrollView;

final class ScrollRunnable9 implements Runnable {
    final Audio121168 audio;
    final ScrollView scroll;

    ScrollRunnable9(Audio121168 audio, ScrollView scroll) {
        this.audio = audio;
        this.scroll = scroll;
    }

    @Override
    public void run() {
        this.scroll.scrollTo(0, this.audio.trackInfoScrollY);
    }
}
