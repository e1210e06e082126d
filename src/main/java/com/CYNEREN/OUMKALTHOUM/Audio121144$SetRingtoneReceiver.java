/*
 * Receives the set-ringtone service's RINGTONE_SET and ERROR broadcasts for the Audio121144
 * activity, which registers it in onStart and unregisters it in onStop; neither action changes
 * anything here.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121144$SetRingtoneReceiver extends BroadcastReceiver {
    
    final Audio121144 activity;
    
    public Audio121144$SetRingtoneReceiver(Audio121144 activity) {
        this.activity = activity;
    }        
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action;

        action = intent.getAction();
        if ("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
