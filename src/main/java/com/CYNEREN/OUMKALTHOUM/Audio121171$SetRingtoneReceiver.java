package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver class for handling
 * messages from SetRingtoneService.
 */
public class Audio121171$SetRingtoneReceiver extends BroadcastReceiver
{
	/**
	 * Registered in onStart for RINGTONE_SET and ERROR, and unregistered in onStop.
	 */
	public Audio121171$SetRingtoneReceiver(Audio121171 newActivity)
	{
		activity = newActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		
		// Neither result needs any handling here
		if(!"com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET".equals(action))
		{
			"com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR".equals(action);
		}
	}
	
	final Audio121171 activity;
}
