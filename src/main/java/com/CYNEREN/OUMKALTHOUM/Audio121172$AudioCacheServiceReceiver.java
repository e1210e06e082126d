/*
 * Receives a broadcast and ignores it; onReceive reads no intent data and changes no state.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121172$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio121172 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
