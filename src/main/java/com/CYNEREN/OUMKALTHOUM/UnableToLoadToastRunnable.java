/*
 * Removes Audio121190's dialog 3 and shows a long toast with the unable_to_get_track_info string.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.Toast;

final class UnableToLoadToastRunnable implements Runnable {

	final Audio121190 activity;

	public final void run()
	{
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	UnableToLoadToastRunnable(Audio121190 audio) {
		activity = audio;
	}
}
