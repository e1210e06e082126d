package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A receiver for cache service broadcasts. It is not registered in onStart with the others.
 */
public class Audio121188$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio121188 activity;
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		// Cache service broadcasts need no handling here.
	}
	
}
