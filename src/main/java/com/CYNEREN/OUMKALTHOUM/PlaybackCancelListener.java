/*
 * Clears the showingTrackInfo flag on an Audio121111 screen when a dialog using this listener is
 * cancelled, for example by the back key.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class PlaybackCancelListener implements DialogInterface.OnCancelListener {
    final Audio121111 activity;

    PlaybackCancelListener(final Audio121111 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        this.activity.showingTrackInfo = false;
    }
}
