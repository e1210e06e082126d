/*
 * Receives the results of SetRingtoneService, a ringtone that was set or an error, between the
 * activity's onStart and onStop, which register and unregister it. Both actions are matched, but
 * neither is acted on.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121181$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio121181 activity;
    
    public Audio121181$SetRingtoneReceiver(Audio121181 parentActivity) {
        activity = parentActivity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        
        if ("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET".equals(action)) {
        }
        else if ("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
