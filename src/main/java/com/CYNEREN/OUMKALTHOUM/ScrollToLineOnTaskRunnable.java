package com.CYNEREN.OUMKALTHOUM;

import android.widget.ScrollView;

/** Runnable that scrolls the view to the activity's saved vertical position */
final class ScrollToLineOnTaskRunnable implements Runnable {
    final Audio121141 audio;
    final ScrollView scrollView;
    
    ScrollToLineOnTaskRunnable(Audio121141 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }
    
    @Override
    public void run() {
        // trackInfoScrollY is read when this runs, not when it is posted, so a later update to it
        // still applies.
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
