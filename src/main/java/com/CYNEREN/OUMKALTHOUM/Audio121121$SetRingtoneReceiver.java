/*
 * Receives the ringtone service's result and error broadcasts and takes no action on either, so
 * the outcome of setting a ringtone, notification or alarm sound is not shown on screen.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121121$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio121121 activity;
	
	public Audio121121$SetRingtoneReceiver(Audio121121 act) {
		super();
		this.activity = act;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET".equals(action)) {
			/*
			 * Do nothing.
			 */
		} else if ("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR".equals(action)) {
			/*
			 * Do nothing.
			 */
		}
	}
}
