/*
 * Cancelling the track-info wait dialog cancels the load task with cancel(true), clears
 * trackInfoLoadTask and pendingTrackInfoItem, and removes dialog 3; with no task, cancelling does
 * nothing.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class CancelTaskListener22 implements DialogInterface.OnCancelListener {
    final Audio121176 activity;

    CancelTaskListener22(Audio121176 audio1176) {
        activity = audio1176;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        if (activity.trackInfoLoadTask != null) {
            activity.trackInfoLoadTask.cancel(true);
            activity.trackInfoLoadTask = null;
            activity.pendingTrackInfoItem = null;
            activity.removeDialog(3);
        }
    }
}
