/*
 * Receiver the activity registers for the ringtone service's RINGTONE_SET and ERROR broadcasts. It
 * keeps the activity passed to its constructor, and onReceive matches both actions without
 * changing any state.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121110$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio121110 activity;

	public Audio121110$SetRingtoneReceiver(Audio121110 Audio121110) {
		this.activity = Audio121110;
	}

	// Called when the BroadcastReceiver is receiving an Intent broadcast.
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if ("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
