/*
 * Clears showingTrackInfo when any button of the attached dialog is clicked. The which argument is
 * ignored.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class TrackInfoOkListener implements android.content.DialogInterface.OnClickListener {
    final Audio121110 audio;

    TrackInfoOkListener(Audio121110 audio) {
        this.audio = audio;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.audio.showingTrackInfo = false;
    }
}
