/*
 * Clears the activity's showingTrackInfo flag when the dialog it listens to is cancelled.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class AudioActivity118CancelListener implements DialogInterface.OnCancelListener {
	final Audio121118 audio;

	AudioActivity118CancelListener(final Audio121118 activity) {
		audio = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		audio.showingTrackInfo = false;
	}
}
