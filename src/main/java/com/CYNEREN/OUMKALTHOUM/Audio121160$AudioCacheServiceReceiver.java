/*
 * Broadcast receiver that keeps a package-visible reference to the player activity, which
 * onReceive copies into a local variable.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121160$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Audio121160 activity;

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		Audio121160 activity = this.activity;
	}
}
