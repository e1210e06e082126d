/*
 * Sets the activity's infoDialogShown flag back to false when the dialog is cancelled, for example
 * by the back key.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class SecondPlayerDialogCancelListener implements DialogInterface.OnCancelListener {
	final Audio121192 audio;
	
	SecondPlayerDialogCancelListener(Audio121192 audio) {
		this.audio = audio;
	}
	
    @Override
    public final void onCancel(DialogInterface arg0) {
        audio.infoDialogShown = false;
    }
}
