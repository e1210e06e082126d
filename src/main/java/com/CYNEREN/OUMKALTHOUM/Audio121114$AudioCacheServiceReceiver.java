/*
 * Broadcast receiver holding an activity reference; its onReceive copies that reference into a
 * local and does nothing else for any intent.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/*
 * Receiver for broadcasts from AudioCacheService.
 */
public class Audio121114$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Audio121114 activity;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Audio121114 receiverActivity = this.activity;
	}
}
