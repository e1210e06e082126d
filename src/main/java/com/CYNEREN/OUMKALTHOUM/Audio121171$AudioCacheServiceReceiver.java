package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver for messages from the audio cache service.
 */
public class Audio121171$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Audio121171 activity;

	/**
	 * Broadcasts reaching this receiver make no change to the activity.
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
	}
}
