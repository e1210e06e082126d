package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class ResetLoadingOnClick implements DialogInterface.OnClickListener {
    final Audio121161 player;

    ResetLoadingOnClick(Audio121161 audio121161) {
        this.player = audio121161;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Clears the flag whichever button was pressed, since the which argument is not checked.
        this.player.showingTrackInfo = false;
    }
}
