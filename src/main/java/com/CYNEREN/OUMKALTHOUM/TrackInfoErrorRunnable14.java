/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.Toast;

final class TrackInfoErrorRunnable14 implements Runnable {
	final Audio121110 activity;

	TrackInfoErrorRunnable14(Audio121110 audio121110) {
		this.activity = audio121110;
	}

	@Override
	public final void run() {
		this.activity.removeDialog(3);
		// Dialog 3 is closed first.
		Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
