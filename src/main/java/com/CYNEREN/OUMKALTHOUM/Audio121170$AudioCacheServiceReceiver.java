/*
 * Broadcast receiver that keeps an activity reference; its onReceive returns without reading the
 * intent.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121170$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio121170 activity;

    @Override
    public void onReceive(final Context context, final Intent intent) {
    }

}
