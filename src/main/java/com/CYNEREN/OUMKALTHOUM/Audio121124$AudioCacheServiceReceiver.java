/*
 * Receives a broadcast and only calls Audio121124.isCacheTracked(), which returns false and
 * changes no state.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121124$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio121124 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio121124.isCacheTracked();
	}
}
