package com.CYNEREN.OUMKALTHOUM;

final class IndicatorBlinkTask implements Runnable {
    final Audio121125 activity;

    IndicatorBlinkTask(Audio121125 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Each run toggles currentTimeView between VISIBLE (0) and INVISIBLE (4); before the view
        // exists it does nothing.
        if (this.activity.currentTimeView != null) {
            this.activity.currentTimeView.setVisibility(this.activity.refreshing ? 0 : 4);
            this.activity.refreshing = !this.activity.refreshing;
        }
    }
}
