package com.CYNEREN.OUMKALTHOUM;

import android.widget.Toast;

/**
 * Closes dialog 3 of Audio121165 and reports the failed track info lookup in a long toast.
 */
final class NoTrackInfoRunnable165 implements Runnable
{
	NoTrackInfoRunnable165(Audio121165 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	final Audio121165 activity;
}
