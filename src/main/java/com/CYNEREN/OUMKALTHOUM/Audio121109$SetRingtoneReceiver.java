/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the Audio121109 screen.
 * onReceive only compares the action string, and neither outcome changes the activity or shows
 * anything.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121109$SetRingtoneReceiver
extends BroadcastReceiver
{
    final Audio121109 activity;

    public Audio121109$SetRingtoneReceiver(Audio121109 activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        if (!"com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET".equals(action))
        {
        	"com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR".equals(action);
        }
    }
}
