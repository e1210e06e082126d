package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

/**
 * On cancel, stops trackInfoTask with interruption allowed, then removes dialog 3.
 */
final class CacheLoadCancelListener implements DialogInterface.OnCancelListener {
    final Audio121125 activity;

    CacheLoadCancelListener(Audio121125 audio121125) {
        this.activity = audio121125;
    }

    @Override
    public void onCancel(DialogInterface arg0) {
        // With no task, cancelling the dialog does nothing.
        if (this.activity.trackInfoTask != null) {
            this.activity.trackInfoTask.cancel(true);
            Audio121125.access$5300(this.activity);
            Audio121125.access$5000(this.activity);
            this.activity.removeDialog(3);
        }
    }
}
