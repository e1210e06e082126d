/*
 * Broadcast receiver whose onReceive takes no action for any intent, so delivering one changes no
 * state.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121168$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Audio121168 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Cache broadcasts need no handling here
    }
}
