/*
 * Matches the SetRingtoneService RINGTONE_SET and ERROR actions and takes no action for either.
 * Audio121172 registers it in onStart and unregisters it in onStop.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121172$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio121172 activity;

    public Audio121172$SetRingtoneReceiver(Audio121172 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // No action needed.
        } else if ("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR".equals(action)) {
            // No action needed.
        }
    }

}
