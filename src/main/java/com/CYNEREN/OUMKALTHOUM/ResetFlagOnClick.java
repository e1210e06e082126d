/*
 * Clears the activity's showingTrackInfo flag when a dialog button is clicked.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class ResetFlagOnClick implements DialogInterface.OnClickListener
{
	final Audio121142 activity;

	ResetFlagOnClick(final Audio121142 audio121142)
	{
		activity = audio121142;
	}

	@Override
	public final void onClick(DialogInterface parDia, int parInt)
	{
		activity.showingTrackInfo = false;
	}
}
