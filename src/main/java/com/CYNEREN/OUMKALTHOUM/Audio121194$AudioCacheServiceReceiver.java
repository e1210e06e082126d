/*
 * Broadcast receiver whose onReceive calls Audio121194.cacheLogEnabled, which returns false, and
 * discards the result, so a received broadcast changes no state.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121194$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio121194 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio121194.cacheLogEnabled();
    }
}
