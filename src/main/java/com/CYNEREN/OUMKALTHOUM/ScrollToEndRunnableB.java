/*
 * Sets the given scroll view to horizontal 0 and the activity's trackInfoScrollY, using the value
 * as it is at the moment the runnable executes.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.ScrollView;

final class ScrollToEndRunnableB implements Runnable {
        
        final Audio121173 activity;
        final ScrollView scrollView;
        
        ScrollToEndRunnableB(Audio121173 activity, ScrollView scrollView) {
                this.activity = activity;
                this.scrollView = scrollView;
        }

        public final void run() {
                this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
        }
        
}
