package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo on any button press; the which argument is ignored.
 */
final class PlaybackOkListener implements DialogInterface.OnClickListener {
    final Audio121125 activity;

    PlaybackOkListener(Audio121125 audio121125) {
        this.activity = audio121125;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.showingTrackInfo = false;
    }
}
