package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The {@link BroadcastReceiver} to receive state broadcasts from the cache service.
 */
public class Audio121147$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio121147 activity;
    
    /* (non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that reach this receiver leave the activity unchanged; no action or extra is
        // examined.
        final Audio121147 theActivity = activity;
    }
}
