package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

/**
 * OK or cancel on the track info dialog of Audio121171: either one clears showingTrackInfo.
 */
final class TrackInfoDialogListener171 implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener
{
	TrackInfoDialogListener171(Audio121171 activity)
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

	final Audio121171 activity;
}
