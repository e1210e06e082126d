/*
 * Receives SetRingtoneService's RINGTONE_SET and ERROR broadcasts once the activity registers it
 * in onStart; it keeps the activity passed to its constructor, but neither branch uses it or
 * changes any state.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Listens for the ringtone-set/error events returned by SetRingtoneService:
	public class Audio121116$SetRingtoneReceiver extends BroadcastReceiver {
	    final Audio121116 activity;
	    
	    public Audio121116$SetRingtoneReceiver(Audio121116 activity) {
	        this.activity = activity;
	    }
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
	        if ("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET".equals(action)) {
	        	// No action taken.
	        } else if ("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR".equals(action)) {
	        	// No action taken.
	        } 
		}
	}
