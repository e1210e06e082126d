/*
 * Receives audio cache broadcasts; onReceive copies the activity field into a local variable and
 * does nothing else with any intent.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121127$AudioCacheServiceReceiver extends BroadcastReceiver {
	
	Audio121127 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		// cache broadcasts need no handling here
		Audio121127 activity = this.activity;
	}

}
