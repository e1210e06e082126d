/*
 * Receiver tied to the Audio121181 screen whose onReceive does nothing, so every broadcast it gets
 * is dropped.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121181$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio121181 activity;
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // cache broadcasts need no handling here
    }

}
