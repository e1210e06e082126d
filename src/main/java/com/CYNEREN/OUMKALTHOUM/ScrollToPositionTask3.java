/*
 * Scrolls the given view to audio.trackInfoScrollY at x 0, reading the offset when it runs rather
 * than when it is created.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.ScrollView;

final class ScrollToPositionTask3 implements Runnable { 
    ScrollToPositionTask3( final Audio121113 parent
                            , final ScrollView target
                            ) {
        audio = parent;
        view = target;
    }

    @Override
    public final void run() {
        view.scrollTo( 0, audio.trackInfoScrollY );
    }

    final private Audio121113 audio;
    final private ScrollView view;
}
