/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for Audio121113, which
 * registers it in onStart and unregisters it in onStop; onReceive changes no state for either
 * result.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121113$SetRingtoneReceiver extends BroadcastReceiver {
	
	final Audio121113 activity;
	
	public Audio121113$SetRingtoneReceiver(final Audio121113 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		
		// Both results are received but not acted upon
		if (!"com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR".equals(action);
		}
	}	
}
