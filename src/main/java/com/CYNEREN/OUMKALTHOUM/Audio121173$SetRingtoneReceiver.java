/*
 * Listens for SetRingtoneService results, but neither RINGTONE_SET nor ERROR leads to any change
 * in the activity.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121173$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio121173 activity;

    public Audio121173$SetRingtoneReceiver(Audio121173 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Both action comparisons are evaluated and their results dropped, so onReceive has no
        // effect for any action.
        if (!"com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR".equals(action);
        }
    }
}
