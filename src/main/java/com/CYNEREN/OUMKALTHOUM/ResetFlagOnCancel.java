/*
 * Clears the activity's showingTrackInfo flag when the dialog is cancelled.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class ResetFlagOnCancel implements DialogInterface.OnCancelListener
{
	final Audio121142 activity;

	ResetFlagOnCancel(final Audio121142 audio121142)
	{
		activity = audio121142;
	}

	@Override
	public final void onCancel(DialogInterface dialogInterface)
	{
		activity.showingTrackInfo = false;
	}
}
