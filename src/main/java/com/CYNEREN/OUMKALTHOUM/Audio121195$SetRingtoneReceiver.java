/*
 * Receives the ringtone service's result broadcasts, which the activity's onStart registers it
 * for, and compares each action with the RINGTONE_SET and ERROR actions; it keeps the activity
 * given to its constructor.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121195$SetRingtoneReceiver extends BroadcastReceiver {
   final Audio121195 activity;
   
   public Audio121195$SetRingtoneReceiver(Audio121195 activity) {
      super();
      this.activity = activity;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET".equals(action)) {
      } else if ("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR".equals(action)) {
      }
   }
}
