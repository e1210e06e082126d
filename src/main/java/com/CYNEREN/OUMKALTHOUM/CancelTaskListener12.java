package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

/** Listener that cancels the current info fetch task when dialog is cancelled. */
final class CancelTaskListener12 implements DialogInterface.OnCancelListener {
    final Audio121158 activity;

    CancelTaskListener12(Audio121158 owner) { activity = owner; }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Nothing happens without a task. Otherwise cancel(true) may interrupt it, and the info
        // and progress display are reset.
        if (activity.currentTask != null) {
            activity.currentTask.cancel(true);
            activity.currentTask = null;
            activity.pendingItem = null;
            activity.removeDialog(3);
        }
    }
}
