/*
 * Receiver whose onReceive only calls Audio121185.isCacheRefreshEnabled, which returns false, and
 * changes no state.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121185$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio121185 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio121185.isCacheRefreshEnabled();
	}
}
