package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver that receives status updates from the
 * SetRingtoneService.
 */
public class Audio121165$SetRingtoneReceiver extends BroadcastReceiver
{
	final Audio121165 activity;

	/**
	 * Creates a new set ringtone receiver for the specified activity.
	 * @param activity An instance of the parent activity.
	 */
	public Audio121165$SetRingtoneReceiver(Audio121165 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		// Both the success and the error action leave the activity unchanged. Other actions are
		// ignored too, and the comparison result is not used.
		if (!"com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET".equals(action))
			"com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR".equals(action);
	}
}
