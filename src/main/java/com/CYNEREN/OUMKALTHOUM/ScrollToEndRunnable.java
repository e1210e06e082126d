/*
 * Scrolls the given scroll view to x 0 and the activity's trackInfoScrollY, reading the offset
 * when the runnable runs rather than when it is built.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.ScrollView;

final class ScrollToEndRunnable implements Runnable {
        
        final Audio121172 activity;
        final ScrollView scrollView;
        
        ScrollToEndRunnable(Audio121172 activity, ScrollView scrollView) {
                this.activity = activity;
                this.scrollView = scrollView;
        }

        public final void run() {
                this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
        }
        
}
