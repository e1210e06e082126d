package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo for any button; which is ignored.
 */
final class DismissOnClickListener2 implements DialogInterface.OnClickListener {

    final Audio121168 activity;

    DismissOnClickListener2(Audio121168 audio) {
        activity = audio;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        activity.showingTrackInfo = false;
    }

}
