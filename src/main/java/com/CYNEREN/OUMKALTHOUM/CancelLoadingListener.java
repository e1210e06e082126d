package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

/**
 * Cancelling the loading dialog stops the info task.
 */
final class CancelLoadingListener implements DialogInterface.OnCancelListener {

    final Audio121168 activity;

    CancelLoadingListener(Audio121168 audio) {
        activity = audio;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        // Cancel the running task
        if (activity.currentTask != null) {
            // Passing true lets the running task thread be interrupted.
            activity.currentTask.cancel(true);
            activity.currentTask = null;
            activity.pendingTrackItem = null;
            activity.removeDialog(3);
        }
    }

}
