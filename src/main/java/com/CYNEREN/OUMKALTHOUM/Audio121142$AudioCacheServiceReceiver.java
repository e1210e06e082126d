package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives notification events from the audio cache service.
 */
public class Audio121142$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio121142 activity;

	/**
	 * Every broadcast is ignored, so registering this receiver has no effect.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache events need no handling here.
	}
}
