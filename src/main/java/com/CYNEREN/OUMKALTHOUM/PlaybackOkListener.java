/*
 * Clears the showingTrackInfo flag of Audio121127 when a button of the track info dialog is
 * pressed, whichever button it is.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class PlaybackOkListener implements DialogInterface.OnClickListener {
    final Audio121127 activity;

    PlaybackOkListener(Audio121127 audio121127) {
        this.activity = audio121127;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.showingTrackInfo = false;
    }
}
