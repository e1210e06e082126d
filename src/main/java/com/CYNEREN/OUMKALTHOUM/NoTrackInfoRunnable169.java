package com.CYNEREN.OUMKALTHOUM;

import android.widget.Toast;

/**
 * Closes dialog 3 of Audio121169 and reports the failed track info lookup in a long toast.
 */
final class NoTrackInfoRunnable169 implements Runnable
{
	NoTrackInfoRunnable169(Audio121169 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	final Audio121169 activity;
}
