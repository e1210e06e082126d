package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

/** Listener that cancels the current info fetch task when dialog is cancelled. */
final class PlaylistCancelTaskListener implements DialogInterface.OnCancelListener {
    final Audio121174 activity;

    PlaylistCancelTaskListener(Audio121174 owner) { activity = owner; }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Nothing happens without a task. Otherwise cancel(true) may interrupt it, and the info
        // and progress display are reset.
        if (activity.loadTask != null) {
            activity.loadTask.cancel(true);
            Audio121174.clearPendingItem(activity);
            Audio121174.clearLoadTask(activity);
            activity.removeDialog(3);
        }
    }
}
