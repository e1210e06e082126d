/*
 * Keeps the owning activity and is registered in onStart for the ringtone-set and ringtone-error
 * actions. onReceive only compares the action names and changes no state.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the results of setting a ringtone.
 *
 */
public class Audio121149$SetRingtoneReceiver extends BroadcastReceiver {
	
	final Audio121149 activity;
	
	public Audio121149$SetRingtoneReceiver(final Audio121149 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!"com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR".equals(action);
		}
	}
}
