package com.CYNEREN.OUMKALTHOUM;

import android.view.View;

final class IndicatorBlinkTask implements Runnable {
    final Audio121166 activity;

    IndicatorBlinkTask(Audio121166 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Each run toggles timeCurrent between VISIBLE (0) and INVISIBLE (4); before the view
        // exists it does nothing.
        if (this.activity.timeCurrent != null) {
            this.activity.timeCurrent.setVisibility(this.activity.blinkVisible ? View.VISIBLE : View.INVISIBLE);
            this.activity.blinkVisible = !this.activity.blinkVisible;
        }
    }
}
