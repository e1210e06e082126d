/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string resource.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.Toast;

final class AudioActivity118ToastRunnable implements Runnable {
	final Audio121118 audio;

	AudioActivity118ToastRunnable(final Audio121118 activity) {
		audio = activity;
	}

	@Override
	public final void run() {
		audio.removeDialog(3);
		Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
