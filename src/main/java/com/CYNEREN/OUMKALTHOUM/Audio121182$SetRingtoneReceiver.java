/*
 * Receives the RINGTONE_SET and ERROR broadcasts of SetRingtoneService for the player activity and
 * takes no action on either. The activity registers it in onStart and unregisters it in onStop.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Monitors ringtone service messages.
 */
public class Audio121182$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio121182 activity;

	public Audio121182$SetRingtoneReceiver(Audio121182 activity) {
		super();
		this.activity = activity;
	}

	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
    public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// Do nothing
		} else if ("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR".equals(action)) {
			// Do nothing
		}
	}
}
