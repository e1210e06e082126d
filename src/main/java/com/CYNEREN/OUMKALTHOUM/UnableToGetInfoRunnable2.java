package com.CYNEREN.OUMKALTHOUM;

import android.widget.Toast;

// Reports that the track info could not be loaded
final class UnableToGetInfoRunnable2 implements Runnable {
	final Audio121193 audio;

	UnableToGetInfoRunnable2(Audio121193 audio) {
		this.audio = audio;
	}

	@Override
	public final void run() {
		// Dialog 3 is dismissed before the long toast reports the failure.
		audio.removeDialog(3);
		Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
