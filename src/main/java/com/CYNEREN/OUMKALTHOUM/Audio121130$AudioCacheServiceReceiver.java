/*
 * Broadcast receiver for cache service intents whose onReceive is empty, so every intent it gets
 * is ignored and nothing is changed.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121130$AudioCacheServiceReceiver extends BroadcastReceiver
{

	Audio121130 activity;

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
    }
} // end class AudioCacheServiceReceiver
