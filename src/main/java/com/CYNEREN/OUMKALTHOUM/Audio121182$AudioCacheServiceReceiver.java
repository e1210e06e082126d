package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for audio cache service broadcasts. It takes no action.
 */
public class Audio121182$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * Reference to the owning activity; onReceive does no work for any broadcast and leaves it
	 * untouched.
	 */
	Audio121182 activity;

	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
    public void onReceive(Context context, Intent intent) {
	}
}
