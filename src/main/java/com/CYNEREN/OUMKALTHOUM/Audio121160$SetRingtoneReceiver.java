/*
 * Broadcast receiver that the player activity registers in onStart for the ringtone service's
 * RINGTONE_SET and ERROR actions; onReceive reads the action and compares it with both names,
 * changing no state.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121160$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio121160 activity;
	
	public Audio121160$SetRingtoneReceiver(Audio121160 activity) {
		super();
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
