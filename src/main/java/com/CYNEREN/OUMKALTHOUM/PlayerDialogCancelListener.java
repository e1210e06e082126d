/*
 * Clears the activity's infoDialogShown flag when the dialog is cancelled, for example by the back
 * key.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class PlayerDialogCancelListener implements DialogInterface.OnCancelListener {
	final Audio121191 audio;
	
	PlayerDialogCancelListener(Audio121191 audio) {
		this.audio = audio;
	}
	
    @Override
    public final void onCancel(DialogInterface arg0) {
    	audio.infoDialogShown = false;
    }
}
