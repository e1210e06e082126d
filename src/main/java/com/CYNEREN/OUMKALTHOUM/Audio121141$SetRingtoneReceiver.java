/*
 * Broadcast receiver the activity registers for the ringtone service's RINGTONE_SET and ERROR
 * actions; onReceive tells the two apart but leaves the activity and its views unchanged.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121141$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio121141 activity;
	
	public Audio121141$SetRingtoneReceiver(
		Audio121141 activity) {
		super ();
		this.activity = activity;
	}

	@Override
	public void onReceive (
			Context context,
			Intent intent) {
		String action = intent.getAction ();
		if ("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET".equals (
				action)) {
		}
		else if ("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR".equals (
				action)) {
		}
	}
}
