/*
 * Receives audio cache broadcasts for the activity, but onReceive only calls a static check and
 * drops its result, so nothing changes.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121155$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio121155 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio121155.isVerboseEnabled();
    }
}
