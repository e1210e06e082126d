/*
 * Receives audio cache broadcasts for the audio list activity and takes no action on any of them.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121166$AudioCacheServiceReceiver extends BroadcastReceiver {
	
	Audio121166 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts need no handling here.
	}
}
