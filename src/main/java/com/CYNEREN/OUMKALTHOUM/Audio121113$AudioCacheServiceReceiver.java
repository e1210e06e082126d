package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121113$AudioCacheServiceReceiver extends BroadcastReceiver {
	
	/**
	 * Not assigned by anything here, so it stays null unless set directly.
	 */
	Audio121113 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache service broadcasts need no handling here
	}

}
