package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121174$SetRingtoneReceiver extends
		BroadcastReceiver {
	final Audio121174 activity;

	public Audio121174$SetRingtoneReceiver(Audio121174 context) {
		activity = context;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Both broadcasts from SetRingtoneService arrive here, and neither one changes the
		// activity's state or shows a message.
		String action = intent.getAction();
		if ("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// The ringtone was set; nothing more to do
		} else if ("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR".equals(action)) {
			// Errors are not reported here
		}
	}

}
