/*
 * Clears the showingTrackInfo flag on an Audio121109 screen when a dialog using this listener is
 * cancelled, for example by the back key.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class PlaybackCancelListenerAlt implements DialogInterface.OnCancelListener {
    final Audio121109 activity;

    PlaybackCancelListenerAlt(final Audio121109 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        this.activity.showingTrackInfo = false;
    }
}
