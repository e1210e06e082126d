package com.CYNEREN.OUMKALTHOUM;

import android.widget.Toast;

/**
 * Closes dialog 3 of Audio121168 and reports the failed track info lookup in a long toast.
 */
final class NoItemRunnable168 implements Runnable
{
	NoItemRunnable168(Audio121168 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	final Audio121168 activity;
}
