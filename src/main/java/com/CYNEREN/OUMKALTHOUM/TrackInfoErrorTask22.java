/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched. The activity
 * serves as the toast's Context.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.Toast;

final class TrackInfoErrorTask22 implements Runnable
{
	final Audio121169 activity;

	TrackInfoErrorTask22(final Audio121169 audio121169)
	{
		activity = audio121169;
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
