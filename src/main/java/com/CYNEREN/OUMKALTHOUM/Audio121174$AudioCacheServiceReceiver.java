/*
 * Forwards every broadcast it receives to the static Audio121174.checkCache, which takes no
 * arguments and returns false.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121174$AudioCacheServiceReceiver extends
        BroadcastReceiver {
    Audio121174 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio121174.checkCache();
    }
}
