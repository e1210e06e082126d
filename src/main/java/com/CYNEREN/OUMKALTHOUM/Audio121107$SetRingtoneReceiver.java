/*
 * Receives the outcome broadcasts of SetRingtoneService for the activity passed to its
 * constructor; the RINGTONE_SET and ERROR actions are told apart, but neither branch changes
 * anything.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121107$SetRingtoneReceiver extends BroadcastReceiver {
  final Audio121107 audio;

  public Audio121107$SetRingtoneReceiver(Audio121107 audio) {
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
