/*
 * Clears showingTrackInfo on an Audio121111 screen when any button of a dialog using this listener
 * is pressed; the button index is ignored.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class PlaybackClickListener implements DialogInterface.OnClickListener {
    final Audio121111 activity;

    PlaybackClickListener(final Audio121111 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        this.activity.showingTrackInfo = false;
    }
}
