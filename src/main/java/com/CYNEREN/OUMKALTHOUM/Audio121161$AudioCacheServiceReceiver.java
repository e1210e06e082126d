/*
 * Broadcast receiver with a package-visible activity reference; onReceive accepts any intent and
 * does nothing with it.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for AudioCacheService intents received
 */
public class Audio121161$AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio121161 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
