/*
 * Removes dialog 3 and then shows a long toast reporting that the track info could not be fetched.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.Toast;

final class TrackInfoErrorToast3 implements Runnable {
	final Audio121153 activity;

	TrackInfoErrorToast3(Audio121153 audio121153) {
		this.activity = audio121153;
	}

	@Override
	public final void run() {
		this.activity.removeDialog(3);
		// Dialog 3 is closed first.
		Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
