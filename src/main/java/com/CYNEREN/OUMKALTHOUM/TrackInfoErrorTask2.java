/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched. The activity
 * serves as the toast's Context.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.Toast;

final class TrackInfoErrorTask2 implements Runnable
{
	final Audio121142 activity;

	TrackInfoErrorTask2(final Audio121142 audio121142)
	{
		activity = audio121142;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(3);
		Toast.makeText(activity,
				R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
