package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

/** Listener that cancels the current info fetch task when dialog is cancelled. */
final class CancelTaskListener12 implements DialogInterface.OnCancelListener {
    final Audio121158 ref12;

    CancelTaskListener12(Audio121158 owner) { ref12 = owner; }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Nothing happens without a task. Otherwise cancel(true) may interrupt it, and the info
        // and progress display are reset.
        if (ref12.currentTask != null) {
            ref12.currentTask.cancel(true);
            ref12.currentTask = null;
            ref12.pendingItem = null;
            ref12.removeDialog(3);
        }
    }
}
