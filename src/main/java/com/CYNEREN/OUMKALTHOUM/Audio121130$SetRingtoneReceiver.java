/*
 * Receives the broadcasts reporting that a ringtone was set or could not be set, while the
 * activity has it registered between onStart and onStop; both actions lead to no change.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121130$SetRingtoneReceiver extends BroadcastReceiver
{
	final Audio121130 activity;
	
    public Audio121130$SetRingtoneReceiver(final Audio121130 activity)
    {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        final String action = intent.getAction();
        if ("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // nothing to do
        } else if ("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR".equals(action)) {
            // nothing to do
        }
    } // end onReceive(Context, Intent)

} // end class Audio121130$SetRingtoneReceiver
