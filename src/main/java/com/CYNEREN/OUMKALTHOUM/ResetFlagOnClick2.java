package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class ResetFlagOnClick2 implements DialogInterface.OnClickListener
{
	final Audio121143 activity;

	ResetFlagOnClick2(final Audio121143 audio121143)
	{
		activity = audio121143;
	}

	/**
	 * Clears showingTrackInfo when a dialog button is clicked.
	 */
	@Override
	public final void onClick(DialogInterface parDia, int parInt)
	{
		activity.showingTrackInfo = false;
	}
}
