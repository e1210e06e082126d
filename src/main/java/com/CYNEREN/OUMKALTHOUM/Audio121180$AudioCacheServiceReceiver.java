/*
 * Broadcast receiver carrying a package-visible Audio121180 field; its onReceive returns without
 * reading the intent.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121180$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio121180 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // cache broadcasts need no handling here
    }
}
