/*
 * Clears the activity's showingTrackInfo flag when the dialog is cancelled.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class ResetFlagOnCancel2 implements DialogInterface.OnCancelListener
{
	final Audio121169 activity;

	ResetFlagOnCancel2(final Audio121169 audio121169)
	{
		activity = audio121169;
	}

	@Override
	public final void onCancel(DialogInterface dialogInterface)
	{
		activity.showingTrackInfo = false;
	}
}
