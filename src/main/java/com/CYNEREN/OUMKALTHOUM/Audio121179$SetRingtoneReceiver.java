/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts. Audio121179 registers it for
 * those two actions in onStart and unregisters it in onStop, passing itself to the constructor.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121179$SetRingtoneReceiver extends BroadcastReceiver {
    
    final Audio121179 activity;
    
    public Audio121179$SetRingtoneReceiver(Audio121179 activity) {
        super();
        this.activity = activity;
    }

    /* 
     * (non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR".equals(action);
        }
    }
}
