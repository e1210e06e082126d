/*
 * Listens for the ringtone service's success and error broadcasts for the activity; both branches
 * of onReceive are empty, so neither broadcast changes anything.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121164$SetRingtoneReceiver 
	extends BroadcastReceiver
	{
		final Audio121164 activity;
		
		public Audio121164$SetRingtoneReceiver(Audio121164 activity)
		{
			super();
			this.activity = activity;
		}
		
		
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET".equals(action))
			{
			}
			else if ("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR".equals(action))
			{
			}
		}
	}
