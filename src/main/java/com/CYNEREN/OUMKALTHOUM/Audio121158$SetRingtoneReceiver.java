package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for the SetRingtoneService result broadcasts. Both outcomes are ignored
 * here.
 */
public class Audio121158$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio121158 activity;
	
	public Audio121158$SetRingtoneReceiver(Audio121158 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// Nothing to do once the ringtone is set.
		} else if ("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR".equals(action)) {
			// Errors are not shown on this screen.
		}
	}
}
