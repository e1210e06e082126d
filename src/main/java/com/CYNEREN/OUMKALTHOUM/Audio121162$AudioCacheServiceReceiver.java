/*
 * Broadcast receiver tied to the Audio121162 activity through its package-visible activity field;
 * onReceive copies that field into a local and changes no state.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121162$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio121162 activity;

	/*
	 * (non-Javadoc)
	 *
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
	 * android.content.Intent)
	 */
	@Override
	public void onReceive(final Context context, final Intent intent) {
		Audio121162 activity = this.activity;
	}
}
