package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

/**
 * Stops metadataTask with cancel(true), then restores the controls and progress. Does nothing when
 * no task exists.
 */
final class CancelLoadListener implements DialogInterface.OnCancelListener {
    final Audio121108 activity;

    CancelLoadListener(final Audio121108 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        if (this.activity.metadataTask != null) {
            this.activity.metadataTask.cancel(true);
            Audio121108.refreshPlaybackControls(this.activity);
            Audio121108.hideRefreshProgress(this.activity);
            this.activity.removeDialog(3);
        }
    }
}
