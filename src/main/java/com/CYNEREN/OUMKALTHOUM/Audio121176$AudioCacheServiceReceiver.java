/*
 * Receiver for the cache service that takes no action on any broadcast it gets.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121176$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Audio121176 activity;
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Nothing to do.
	}
}
