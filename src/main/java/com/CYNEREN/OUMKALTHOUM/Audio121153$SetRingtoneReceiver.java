/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts on behalf of the activity.
 * Both actions are accepted and change nothing, and any other action is ignored.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from SetRingtoneService.
 *
 * @see com.CYNEREN.OUMKALTHOUM.SetRingtoneService
 */
public class Audio121153$SetRingtoneReceiver
extends BroadcastReceiver {

   final Audio121153 activity;

  public Audio121153$SetRingtoneReceiver(
    Audio121153 audio121153) {
    activity = audio121153;
  }

  @Override
  public void onReceive(Context context, Intent intent) {

    final String action = intent.getAction();

    if ("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET".equals(action)) {
      // Nothing to do
    }
    else if ("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR".equals(action)) {
      // Nothing to do
    }
  }
}
