/*
 * Scrolls the given ScrollView to the activity's stored trackInfoScrollY, with x fixed at 0. The
 * value is read at the moment the runnable runs, not when it is built.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.ScrollView;

final class ScrollToPosition implements Runnable
{
    final Audio121142 activity;
    final ScrollView  scrollView;

    ScrollToPosition(final Audio121142 audio121142, final ScrollView scrollView)
    {
        activity = audio121142;
        this.scrollView = scrollView;
    }

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
