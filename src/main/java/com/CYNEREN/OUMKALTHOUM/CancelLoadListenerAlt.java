/*
 * When a dialog using this listener is cancelled, stops the running metadata task on an
 * Audio121109 screen, forgets the item being looked up and closes dialog 3; without a task it does
 * nothing.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class CancelLoadListenerAlt implements DialogInterface.OnCancelListener {
    final Audio121109 activity;

    CancelLoadListenerAlt(final Audio121109 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        if (this.activity.metadataTask != null) {
            this.activity.metadataTask.cancel(true);
            this.activity.gettingTrackInfoItem = null;
            this.activity.metadataTask = null;
            this.activity.removeDialog(3);
        }
    }
}
