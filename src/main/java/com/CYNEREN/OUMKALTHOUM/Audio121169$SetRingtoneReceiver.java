/*
 * Receiver for the RINGTONE_SET and ERROR broadcasts of SetRingtoneService, registered by the
 * activity in onStart; onReceive only compares the action with those names and changes nothing.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121169$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio121169 activity;

    public Audio121169$SetRingtoneReceiver(Audio121169 activity) {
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
