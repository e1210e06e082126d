/*
 * When the dialog is cancelled, interrupts any running info task, resets the track info, dismisses
 * the loading dialog and removes dialog 3; without a task it does nothing.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class SecondCancelTaskDialogListener implements DialogInterface.OnCancelListener {
	final Audio121192 audio;
	
	SecondCancelTaskDialogListener(Audio121192 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void onCancel(DialogInterface arg0) {
		if (audio.infoTask != null) {
			audio.infoTask.cancel(true);
			Audio121192.resetTrackInfo(audio);
			Audio121192.dismissLoadingDialog(audio);
			audio.removeDialog(3);
		}
	}
}
