/*
 * When the dialog is cancelled, this cancels the activity's currentTask with interruption, clears
 * it and pendingTrackItem, and removes dialog 3. It does nothing when no task is set.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class CancelTaskOnCancel2 implements DialogInterface.OnCancelListener
{
	final Audio121168 activity;

	CancelTaskOnCancel2(final Audio121168 audio121168)
	{
		activity = audio121168;
	}

	@Override
	public final void onCancel(DialogInterface dialogInterface)
	{
		if (activity.currentTask != null)
		{
			activity.currentTask.cancel(true);
			activity.currentTask = null;
			activity.pendingTrackItem = null;
			activity.removeDialog(3);
		}
	}
}
