package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class CancelTaskOnCancel2 implements DialogInterface.OnCancelListener
{
	final Audio121143 activity;

	CancelTaskOnCancel2(final Audio121143 audio121143)
	{
		activity = audio121143;
	}

	@Override
	public final void onCancel(DialogInterface dialogInterface)
	{
		// Does nothing when no task is set. Otherwise it cancels the task, allowing interruption,
		// and closes dialog 3.
		if (activity.trackInfoTask != null)
		{
			activity.trackInfoTask.cancel(true);
			Audio121143.access$5300(activity);
			Audio121143.access$5000(activity);
			activity.removeDialog(3);
		}
	}
}
