/*
 * Receives SetRingtoneService's RINGTONE_SET and ERROR broadcasts for Audio121146 between onStart
 * and onStop; each branch matches its action and takes no further step.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SetRingtoneReceiver extends BroadcastReceiver {
	final Audio121146 activity;
	
	public SetRingtoneReceiver(Audio121146 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
