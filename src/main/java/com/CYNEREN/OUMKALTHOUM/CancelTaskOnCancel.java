/*
 * When the dialog is cancelled, this cancels the running track-info task with interruption, clears
 * pendingTrackItem and the task reference, and removes dialog 3. It does nothing when no task is
 * set.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class CancelTaskOnCancel implements DialogInterface.OnCancelListener
{
	final Audio121142 activity;

	CancelTaskOnCancel(final Audio121142 audio121142)
	{
		activity = audio121142;
	}

	@Override
	public final void onCancel(DialogInterface dialogInterface)
	{
		if (activity.trackInfoTask != null)
		{
			activity.trackInfoTask.cancel(true);
			activity.pendingTrackItem = null;
			activity.trackInfoTask = null;
			activity.removeDialog(3);
		}
	}
}
