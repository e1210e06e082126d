package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121158$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * The screen this receiver reports to.
	 */
	Audio121158 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts need no handling on this screen.
	}
}
