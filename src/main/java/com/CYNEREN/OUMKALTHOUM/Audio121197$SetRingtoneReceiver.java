/*
 * Receives the ringtone service's result broadcasts for the activity, which registers it for the
 * set and error actions in onStart and unregisters it in onStop.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121197$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio121197 activity;
	
	public Audio121197$SetRingtoneReceiver(Audio121197 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Neither outcome needs any handling here.
        if (!"com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR".equals(action);
        }
	}
}
