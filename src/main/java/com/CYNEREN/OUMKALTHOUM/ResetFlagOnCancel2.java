package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class ResetFlagOnCancel2 implements DialogInterface.OnCancelListener
{
	final Audio121143 activity;

	ResetFlagOnCancel2(final Audio121143 audio121143)
	{
		activity = audio121143;
	}

	/**
	 * Clears showingTrackInfo when its dialog is cancelled.
	 */
	@Override
	public final void onCancel(DialogInterface dialogInterface)
	{
		activity.showingTrackInfo = false;
	}
}
