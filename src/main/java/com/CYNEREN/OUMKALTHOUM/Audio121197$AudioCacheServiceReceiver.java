package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives cache broadcasts and deliberately takes no action on any of them.
 */
public class Audio121197$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio121197 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache status broadcasts need no handling here.
	}
}
