package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

// Clears the track info flag when a dialog button is clicked
final class OkClickListener implements DialogInterface.OnClickListener {
	final Audio121193 audio;

	OkClickListener(Audio121193 audio) {
		this.audio = audio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Any button, whatever which is, clears the showingTrackInfo flag.
		audio.showingTrackInfo = false;
	}
}
