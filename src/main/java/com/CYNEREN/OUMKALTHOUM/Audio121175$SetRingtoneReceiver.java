/*
 * Receives the ringtone service's result broadcasts, one action for a ringtone that was set and
 * one for an error. The activity registers it for both in onStart and unregisters it in onStop.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcast intents from the ringtone service for the activity
 */
public class Audio121175$SetRingtoneReceiver extends BroadcastReceiver {
	/**
	 * Activity this receiver reports to; fixed at construction.
	 */
	final Audio121175 activity;

	public Audio121175$SetRingtoneReceiver(Audio121175 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET".equals(action)) {
			
		} else if ("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR".equals(action)) {
		
		}
	}
}
