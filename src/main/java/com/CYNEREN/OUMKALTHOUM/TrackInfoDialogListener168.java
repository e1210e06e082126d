package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

/**
 * OK or cancel on the track info dialog of Audio121168: either one clears showingTrackInfo.
 */
final class TrackInfoDialogListener168 implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener
{
	TrackInfoDialogListener168(Audio121168 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		activity.showingTrackInfo = false;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		activity.showingTrackInfo = false;
	}

	final Audio121168 activity;
}
