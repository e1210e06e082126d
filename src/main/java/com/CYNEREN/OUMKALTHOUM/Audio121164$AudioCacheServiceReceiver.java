/*
 * Receives broadcasts for the audio activity but ignores every one, since onReceive is empty.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121164$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Audio121164 activity;
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
	}
}
