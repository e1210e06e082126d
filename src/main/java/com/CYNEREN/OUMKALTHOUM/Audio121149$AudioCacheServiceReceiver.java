package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the audio cache service.
 *
 */
public class Audio121149$AudioCacheServiceReceiver extends BroadcastReceiver {
	
	Audio121149 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Every broadcast only calls autoPlayDefault, which returns false and changes no state.
		Audio121149.autoPlayDefault();
	}
	
}
