/*
 * Closes the loading dialog and tells the user that track info could not be loaded.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.Toast;

final class TrackInfoFailureNotifier implements Runnable {

	final Audio121124 activity;

	/**
	 * Create failure notifier
	 */
	TrackInfoFailureNotifier(Audio121124 activity) {
		this.activity = activity;
	}

	/**
	 * Show failure message
	 */
	@Override
	public final void run() {
		// Touches a dialog and shows a toast, so this must run on the UI thread.
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
