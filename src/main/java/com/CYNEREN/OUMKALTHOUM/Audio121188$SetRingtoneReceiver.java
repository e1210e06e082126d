/*
 * Receives the ringtone service's success and error broadcasts, which the activity registers in
 * onStart, and takes no action on either.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121188$SetRingtoneReceiver extends BroadcastReceiver {
	/**
	 * Kept for parity with the other receivers, although onReceive never uses it.
	 */
	final Audio121188 activity;

	public Audio121188$SetRingtoneReceiver(Audio121188 activity) {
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
