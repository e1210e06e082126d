/*
 * When the loading dialog is cancelled, it cancels infoTask with true, calls access$5300 and
 * access$5000, and removes dialog 3. With a null infoTask nothing happens, and dialog 3 is not
 * removed.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class CancelLoadingListener implements DialogInterface.OnCancelListener {

    final Audio121120 activity;

    CancelLoadingListener(Audio121120 audio) {
        activity = audio;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        // Cancel the running task
        if (activity.infoTask != null) {
            activity.infoTask.cancel(true);
            Audio121120.access$5300(activity);
            Audio121120.access$5000(activity);
            activity.removeDialog(3);
        }
    }

}
