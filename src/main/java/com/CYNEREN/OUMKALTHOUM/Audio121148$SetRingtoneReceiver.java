/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts; both branches are empty,
 * so neither result changes the screen or reads the activity field.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121148$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio121148 activity;

	public Audio121148$SetRingtoneReceiver(final Audio121148 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent i) {
		final String action = i.getAction();
		if ("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
