/*
 * Receives cache broadcasts and returns at once; onReceive reads nothing from the intent or the
 * activity.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121111$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio121111 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts need no handling here.
	}

}
