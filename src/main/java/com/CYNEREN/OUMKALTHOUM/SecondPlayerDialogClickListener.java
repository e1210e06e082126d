/*
 * Sets the activity's infoDialogShown flag back to false when any button of the dialog is pressed,
 * whichever it is.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class SecondPlayerDialogClickListener implements DialogInterface.OnClickListener {
	final Audio121192 audio;
	
	SecondPlayerDialogClickListener(Audio121192 audio) {
		this.audio = audio;
	}
	
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        audio.infoDialogShown = false;
    }
}
