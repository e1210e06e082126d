/*
 * Clears the activity's showingTrackInfo flag when a dialog button is clicked.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class ResetFlagOnClick2 implements DialogInterface.OnClickListener
{
	final Audio121168 activity;

	ResetFlagOnClick2(final Audio121168 audio121168)
	{
		activity = audio121168;
	}

	@Override
	public final void onClick(DialogInterface parDia, int parInt)
	{
		activity.showingTrackInfo = false;
	}
}
