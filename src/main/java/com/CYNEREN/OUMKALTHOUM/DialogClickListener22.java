/*
 * Clears the Audio121114 showingTrackInfo flag when any dialog button is clicked. Which button was
 * clicked (which) makes no difference.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class DialogClickListener22 implements DialogInterface.OnClickListener {
    DialogClickListener22( final Audio121114 activity ) {
        audio = activity;
    }

    @Override
    public final void onClick( final DialogInterface dialog
                                    , final int which
                                    ) {
        audio.showingTrackInfo = false;
    }

    final private Audio121114 audio;
}
