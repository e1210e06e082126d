/*
 * Restores the saved vertical offset trackInfoScrollY of Audio121114 in the given ScrollView at
 * run time, with horizontal position 0.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.ScrollView;

final class ScrollToPositionRunnable7 implements Runnable {
    
    final Audio121114 mActivity;
    final ScrollView mScrollView;
    
    ScrollToPositionRunnable7(Audio121114 activity, ScrollView scrollView) {
        mActivity = activity;
        mScrollView = scrollView;
    }
    
    @Override
    public final void run() {
        mScrollView.scrollTo(0, mActivity.trackInfoScrollY);
    }
}
