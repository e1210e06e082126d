package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

// Clears the track info flag when the dialog is cancelled
final class LoadingCancelListener implements DialogInterface.OnCancelListener {
	final Audio121193 audio;

	LoadingCancelListener(Audio121193 audio) {
		this.audio = audio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Cancelling the dialog resets the flag set before showDialog(2).
		audio.showingTrackInfo = false;
	}
}
