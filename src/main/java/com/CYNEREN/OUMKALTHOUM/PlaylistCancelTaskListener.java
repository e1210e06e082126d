package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

/** Listener that cancels the current info fetch task when dialog is cancelled. */
final class PlaylistCancelTaskListener implements DialogInterface.OnCancelListener {
    final Audio121174 ref12;

    PlaylistCancelTaskListener(Audio121174 owner) { ref12 = owner; }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Nothing happens without a task. Otherwise cancel(true) may interrupt it, and the info
        // and progress display are reset.
        if (ref12.loadTask != null) {
            ref12.loadTask.cancel(true);
            Audio121174.clearPendingItem(ref12);
            Audio121174.clearLoadTask(ref12);
            ref12.removeDialog(3);
        }
    }
}
