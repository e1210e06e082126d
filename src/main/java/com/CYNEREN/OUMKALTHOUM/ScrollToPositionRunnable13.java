/*
 * Scrolls the given ScrollView to x 0 and the activity's trackInfoScrollY, reading that field when
 * it runs rather than when it is built.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.ScrollView;

final class ScrollToPositionRunnable13
    implements Runnable
{

    ScrollToPositionRunnable13(Audio121164 audio121164, ScrollView scrollview)
    {
        audio = audio121164;
        scrollView = scrollview;
    }

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }

    final Audio121164 audio;
    final ScrollView scrollView;
}
