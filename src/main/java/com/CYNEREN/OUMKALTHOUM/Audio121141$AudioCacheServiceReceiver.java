/*
 * Broadcast receiver linked to the Audio121141 activity through a package-visible field; its
 * onReceive only copies that field into a local.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121141$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio121141 activity;
	
	@Override
	public void onReceive (
			Context context,
			Intent intent) {
		Audio121141 activity = this.activity;
	}
}
