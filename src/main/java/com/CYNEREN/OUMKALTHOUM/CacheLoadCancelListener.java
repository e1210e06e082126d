/*
 * Cancels the pending track info lookup of Audio121127 when its dialog is cancelled. It clears the
 * task and item fields and removes dialog 3, so the next lookup starts fresh.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class CacheLoadCancelListener implements DialogInterface.OnCancelListener {
    final Audio121127 activity;

    CacheLoadCancelListener(Audio121127 audio121127) {
        this.activity = audio121127;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // With no lookup pending nothing happens, so a repeated cancel does nothing.
        if (this.activity.trackInfoTask != null) {
            this.activity.trackInfoTask.cancel(true);
            this.activity.trackInfoItem = null;
            this.activity.trackInfoTask = null;
            this.activity.removeDialog(3);
        }
    }
}
