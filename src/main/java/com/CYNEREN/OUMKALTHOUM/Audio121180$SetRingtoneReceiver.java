/*
 * Broadcast receiver for the two SetRingtoneService result actions, which Audio121180 registers in
 * onStart and unregisters in onStop; it keeps the activity passed to its constructor, and
 * onReceive only inspects the action.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121180$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio121180 activity;

    public Audio121180$SetRingtoneReceiver(Audio121180 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // both broadcasts are currently ignored
        if (!"com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR".equals(action);
        }
    }
}
