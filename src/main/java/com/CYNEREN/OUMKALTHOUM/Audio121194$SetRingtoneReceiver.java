/*
 * Broadcast receiver for the ringtone service's RINGTONE_SET and ERROR actions, created and
 * registered by the activity in onStart and unregistered in onStop.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121194$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio121194 activity;

    public Audio121194$SetRingtoneReceiver(Audio121194 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (!"com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR".equals(action);
        }
    }
}
