/*
 * Clears showingTrackInfo on an Audio121109 screen when any button of a dialog using this listener
 * is pressed; the button index is ignored.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class PlaybackClickListenerAlt implements DialogInterface.OnClickListener {
    final Audio121109 activity;

    PlaybackClickListenerAlt(final Audio121109 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        this.activity.showingTrackInfo = false;
    }
}
