/*
 * Accepts audio cache broadcasts on behalf of the Audio121144 activity and takes no action for any
 * of them.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121144$AudioCacheServiceReceiver extends BroadcastReceiver {
    
    Audio121144 activity;
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // Nothing to do for cache broadcasts
    }
}
