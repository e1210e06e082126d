/*
 * Broadcast receiver whose onReceive calls Audio121169.shouldRefreshCacheState, a static method
 * that returns false, and changes no state.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121169$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio121169 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio121169.shouldRefreshCacheState();
    }
}
