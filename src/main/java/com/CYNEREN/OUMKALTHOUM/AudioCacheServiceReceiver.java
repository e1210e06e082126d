/*
 * Holds an Audio121146 reference that onReceive reads into a local before returning, without
 * acting on the intent.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio121146 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio121146 activity = this.activity;
	}
}
