/*
 * Registered by Audio121176 for SetRingtoneService's RINGTONE_SET and ERROR broadcasts. It keeps a
 * reference to the activity and checks each broadcast's action, but changes nothing on the
 * activity and shows nothing.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121176$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio121176 activity;
	
	public Audio121176$SetRingtoneReceiver(Audio121176 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if(!"com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR".equals(action);
		}
	}
}
