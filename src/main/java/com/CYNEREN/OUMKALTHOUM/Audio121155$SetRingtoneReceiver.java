/*
 * Listens for the ringtone service's success and error broadcasts, but both branches are empty, so
 * receiving either has no effect; the activity registers it in onStart and removes it in onStop.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121155$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio121155 activity;

    public Audio121155$SetRingtoneReceiver(Audio121155 audioList) {
        activity = audioList;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // NOP
        } else if ("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR".equals(action)) {
            // NOP
        }
    }
}
