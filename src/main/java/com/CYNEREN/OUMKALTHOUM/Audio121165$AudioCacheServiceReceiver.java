/*
 * Receives audio cache broadcasts but takes no action: it copies the activity field and calls a
 * static check whose result is discarded.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver for status updates from AudioCacheService.
 */
public class Audio121165$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Audio121165 activity;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Audio121165 activity = this.activity;
		Audio121165.isCacheLoggingEnabled();
	}
}
