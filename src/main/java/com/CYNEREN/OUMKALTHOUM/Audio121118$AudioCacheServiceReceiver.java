/*
 * Broadcast receiver that holds an audio list activity reference; its receive callback reads that
 * field and changes no state.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121118$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Audio121118 audio;

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio121118 audiolist = audio;
    }
}
