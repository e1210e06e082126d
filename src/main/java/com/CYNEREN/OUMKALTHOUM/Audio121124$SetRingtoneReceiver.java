/*
 * Receives the ringtone service's success and error broadcasts while the activity is started; it
 * compares the action strings but changes nothing for either outcome.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121124$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio121124 activity;

    public Audio121124$SetRingtoneReceiver(Audio121124 audio) {
        super();
        activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR".equals(action);
        }
    }
}
