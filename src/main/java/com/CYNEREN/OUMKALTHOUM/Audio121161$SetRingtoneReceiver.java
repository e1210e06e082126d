/*
 * Receives the ringtone service's success and error broadcasts for the list activity, which
 * registers it in onStart and unregisters it in onStop; both actions are recognised but neither
 * branch changes anything.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A broadcast receiver to receive intents from the set ringtone service
 */
public class Audio121161$SetRingtoneReceiver extends BroadcastReceiver {
	
	final Audio121161 activity;
	
	public Audio121161$SetRingtoneReceiver(Audio121161 activity) {
		
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		
		final String action = intent.getAction();
		
		if ("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET".equals(action)) {
			
			
		} else if ("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR".equals(action)) {
			
		}
	}
}
