/*
 * Receives SetRingtoneService's success and error broadcasts for the activity that registers it in
 * onStart; both branches of onReceive are empty, so neither result changes the screen.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121127$SetRingtoneReceiver extends BroadcastReceiver {
	
	final Audio121127 activity;
	
	public Audio121127$SetRingtoneReceiver(Audio121127 activity) {
		super();
		
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
    	String action = intent.getAction();
    	
        if ("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR".equals(action)) {
        }
	}
}
