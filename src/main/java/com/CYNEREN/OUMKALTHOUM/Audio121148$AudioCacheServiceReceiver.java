/*
 * Broadcast receiver whose onReceive returns without doing anything, so any intent delivered to it
 * changes nothing on the screen.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121148$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio121148 activity;

	@Override
	public void onReceive(final Context context, final Intent i) {
		// cache broadcasts need no handling here
	}
}
