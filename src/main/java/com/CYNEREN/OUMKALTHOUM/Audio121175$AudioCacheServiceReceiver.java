package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcast intents from the stream cache service for the activity
 */
public class Audio121175$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * The creator assigns this directly, because the class declares no constructor.
	 */
	Audio121175 activity;

	@Override
	public void onReceive(Context broadcaster, Intent intent) {
	}

}
