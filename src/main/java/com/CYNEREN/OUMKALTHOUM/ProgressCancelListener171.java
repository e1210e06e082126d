package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

/**
 * Cancelling the "getting track info" dialog of Audio121171 stops the running lookup, if any, and
 * closes dialog 3.
 */
final class ProgressCancelListener171 implements DialogInterface.OnCancelListener
{
	ProgressCancelListener171(Audio121171 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		if (activity.trackInfoLoadTask != null)
		{
			activity.trackInfoLoadTask.cancel(true);
			activity.pendingTrackItem = null;
			activity.trackInfoLoadTask = null;
			activity.removeDialog(3);
		}
	}

	final Audio121171 activity;
}
