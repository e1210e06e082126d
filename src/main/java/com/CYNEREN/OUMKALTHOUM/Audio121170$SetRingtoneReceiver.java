/*
 * Receives the RINGTONE_SET and ERROR broadcasts that the activity registers in onStart. onReceive
 * compares the action with both names and changes no state for either.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121170$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio121170 activity;

    public Audio121170$SetRingtoneReceiver(final Audio121170 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if (!"com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR".equals(action);
        }
    }
}
