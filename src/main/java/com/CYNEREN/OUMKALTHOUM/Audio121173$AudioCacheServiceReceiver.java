/*
 * Holds a reference to the list activity for broadcasts about the audio cache; onReceive only
 * reads that reference into a local and changes nothing.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121173$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio121173 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        final Audio121173 activity = this.activity;
    }
}
