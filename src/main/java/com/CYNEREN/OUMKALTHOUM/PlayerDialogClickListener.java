/*
 * Clears the activity's infoDialogShown flag when any dialog button is pressed, whatever its which
 * value.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class PlayerDialogClickListener implements DialogInterface.OnClickListener {
	final Audio121191 audio;
	
	PlayerDialogClickListener(Audio121191 audio) {
		this.audio = audio;
	}
	
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    	audio.infoDialogShown = false;
    }
}
