/*
 * A broadcast receiver whose onReceive only calls the activity class's static cache-logging check
 * and takes no action on the intent.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121193$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio121193 activity;
	
	
	@Override
	public void onReceive( Context context, Intent intent ) {
		Audio121193.isCacheLogEnabled();
	}
}
