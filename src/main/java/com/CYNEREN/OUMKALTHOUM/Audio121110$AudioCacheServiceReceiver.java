package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for audio cache broadcasts. Its onReceive takes no action.
 */
public class Audio121110$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio121110 activity;

	// Called when the BroadcastReceiver is receiving an Intent broadcast.
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
