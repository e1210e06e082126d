/*
 * Scrolls the given ScrollView to audio.trackInfoScrollY, read when the runnable runs rather than
 * when it is built, with the horizontal position fixed at 0.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.ScrollView;

final class ScrollToLastRunnable implements Runnable
{
    final Audio121111 audio;
    final ScrollView scrollView;
    
    ScrollToLastRunnable(Audio121111 audio, ScrollView scrollview)
    {
        this.audio = audio;
        this.scrollView = scrollview;
    }
    
    @Override
	public final void run()
    {
        scrollView.scrollTo(0, this.audio.trackInfoScrollY);
    }
}
