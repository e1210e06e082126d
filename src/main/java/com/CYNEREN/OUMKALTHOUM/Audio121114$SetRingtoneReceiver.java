/*
 * Receiver registered by the activity for the ringtone service's two outcome actions; it tells
 * them apart by action, but neither branch changes any state.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcast events from SetRingtoneService.
 */
public class Audio121114$SetRingtoneReceiver extends BroadcastReceiver
{
	final Audio121114 activity;

	public Audio121114$SetRingtoneReceiver(Audio121114 activity)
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
