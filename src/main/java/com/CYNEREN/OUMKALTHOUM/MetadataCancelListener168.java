package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

/**
 * Cancelling the "getting track info" dialog of Audio121168 stops the running lookup, if any, and
 * closes dialog 3.
 */
final class MetadataCancelListener168 implements DialogInterface.OnCancelListener
{
	MetadataCancelListener168(Audio121168 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		if (activity.currentTask != null)
		{
			activity.currentTask.cancel(true);
			activity.pendingTrackItem = null;
			activity.currentTask = null;
			activity.removeDialog(3);
		}
	}

	final Audio121168 activity;
}
