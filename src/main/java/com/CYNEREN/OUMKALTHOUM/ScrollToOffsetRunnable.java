/*
 * Scrolls the given ScrollView vertically to Audio121116's trackInfoScrollY, reading the value
 * when run, not when posted; x stays 0.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.ScrollView;

final class ScrollToOffsetRunnable implements Runnable {
    
    final Audio121116 mActivity;
    final ScrollView mScrollView;
    
    ScrollToOffsetRunnable(Audio121116 activity, ScrollView scrollView) {
        mActivity = activity;
        mScrollView = scrollView;
    }
    
    @Override
    public final void run() {
        mScrollView.scrollTo(0, mActivity.trackInfoScrollY);
    }
}
