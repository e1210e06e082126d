/*
 * On cancel of the dialog, stops any running info task with interruption, resets the track info,
 * dismisses the loading dialog and removes dialog 3; with no task nothing happens.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class CancelTaskDialogListener implements DialogInterface.OnCancelListener {
	final Audio121191 audio;
	
	CancelTaskDialogListener(Audio121191 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void onCancel(DialogInterface arg0) {
		if (audio.infoTask != null) {
			audio.infoTask.cancel(true);
			Audio121191.resetTrackInfo(audio);
			Audio121191.dismissLoadingDialog(audio);
			audio.removeDialog(3);
		}
	}
}
