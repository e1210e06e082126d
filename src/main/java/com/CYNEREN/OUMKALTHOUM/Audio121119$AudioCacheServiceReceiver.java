/*
 * Receives broadcasts and ignores every one of them; onReceive is empty and the activity field is
 * not assigned in this class.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121119$AudioCacheServiceReceiver
        extends BroadcastReceiver {
    Audio121119 activity;

    @Override
    public void onReceive(Context ctx, Intent intent) {
    }
}
