/*
 * Receives the ringtone service's success and error broadcasts for the audio list activity, which
 * registers it in onStart and unregisters it in onStop.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121166$SetRingtoneReceiver extends BroadcastReceiver
{
	final Audio121166 activity;
	
	public Audio121166$SetRingtoneReceiver(Audio121166 activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		String action = intent.getAction();
		
		// Neither outcome is reported to the user.
		if ("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET".equals(action))
		{
		}
		else if ("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR".equals(action))
		{
		}
	}			
}
