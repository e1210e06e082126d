package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives information about the ringtone service actions.
 */
public class Audio121119$SetRingtoneReceiver
        extends BroadcastReceiver {

    final Audio121119 activity;

    public Audio121119$SetRingtoneReceiver(Audio121119 activity) {
        this.activity = activity;
    }

    /**
     * Ignores the ringtone service results; nothing is shown for them.
     *
     * @param context current context
     * @param intent received intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Both actions from the filter registered in onStart arrive here; neither result changes
        // the screen.
        String action = intent.getAction();
        if ("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // nothing to show
        } else if ("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR".equals(action)) {
            // nothing to show
        }
    }
}
