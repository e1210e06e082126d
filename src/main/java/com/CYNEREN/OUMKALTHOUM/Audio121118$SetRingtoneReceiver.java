/*
 * Receives the ringtone service's success and error broadcasts on behalf of the audio list
 * activity; neither action changes any state.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121118$SetRingtoneReceiver extends BroadcastReceiver
{
    final Audio121118 audio;

    public Audio121118$SetRingtoneReceiver(Audio121118 audio) {
        super();
        this.audio = audio;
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
