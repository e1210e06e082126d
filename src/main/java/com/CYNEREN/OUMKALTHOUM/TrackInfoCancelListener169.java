package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

/**
 * Cancelling the track info dialog of Audio121169 clears showingTrackInfo, as OK does.
 */
final class TrackInfoCancelListener169 implements DialogInterface.OnCancelListener
{
	TrackInfoCancelListener169(Audio121169 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		activity.showingTrackInfo = false;
	}

	final Audio121169 activity;
}
