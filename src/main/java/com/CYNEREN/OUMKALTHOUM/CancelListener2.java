package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

/**
 * Stops infoTask with cancel(true), then clears it and the pending item. Does nothing when
 * no task exists.
 */
final class CancelListener2 implements DialogInterface.OnCancelListener {
    final Audio121111 activity;

    CancelListener2(final Audio121111 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        if (this.activity.infoTask != null) {
            this.activity.infoTask.cancel(true);
            this.activity.infoTask = null;
            this.activity.pendingItem = null;
            this.activity.removeDialog(3);
        }
    }
}
