package com.CYNEREN.OUMKALTHOUM;

import android.view.View;

final class BlinkRunnable11 implements Runnable {
    
    final Audio121116 mActivity;
    
    BlinkRunnable11(Audio121116 activity) {
        mActivity = activity;
    }

    @Override
    public final void run() {
        // Blink the current time
        
        if (mActivity.timeCurrentView != null) {
            // blinkVisible is used as the blink phase: each run shows or hides the time, then
            // flips the flag.
            if (mActivity.blinkVisible) {
                mActivity.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                mActivity.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            
            mActivity.blinkVisible = !mActivity.blinkVisible;
        }
    }
}
