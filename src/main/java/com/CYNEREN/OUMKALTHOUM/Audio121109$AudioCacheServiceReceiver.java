/*
 * A broadcast receiver whose onReceive ignores every intent, so no cache broadcast changes the
 * Audio121109 screen.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121109$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Audio121109 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Cache broadcasts are ignored.
    }
}
