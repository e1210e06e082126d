/*
 * Clears the activity's showingTrackInfo flag when the dialog it listens to is cancelled.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class AudioActivity119CancelListener implements DialogInterface.OnCancelListener {
	final Audio121119 audio;

	AudioActivity119CancelListener(final Audio121119 activity) {
		audio = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		audio.showingTrackInfo = false;
	}
}
