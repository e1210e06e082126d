package com.CYNEREN.OUMKALTHOUM;

import android.widget.ScrollView;

/**
 * Reads audio.trackInfoScrollY when run, so the scroll uses whatever position is stored at that
 * moment.
 */
final class ScrollToLastPositionRunnable implements Runnable
{
    final Audio121185 audio;
    final ScrollView scrollView;
    
    ScrollToLastPositionRunnable(Audio121185 audio1, ScrollView scrollview)
    {
        this.audio = audio1;
        this.scrollView = scrollview;
    }
    
    @Override
	public final void run()
    {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
