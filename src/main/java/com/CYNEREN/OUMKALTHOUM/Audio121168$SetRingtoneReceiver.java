/*
 * Receiver the player activity registers for ringtone-set results; onReceive compares the action
 * with the success and error names but takes no action for either.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121168$SetRingtoneReceiver extends BroadcastReceiver
{
    final Audio121168 activity;

    public Audio121168$SetRingtoneReceiver(Audio121168 audio)
    {
        this.activity = audio;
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
