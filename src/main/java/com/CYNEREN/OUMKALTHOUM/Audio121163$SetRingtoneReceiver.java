/*
 * Listens for the ringtone service's success and error broadcasts on behalf of the Audio121163
 * activity; both branches are empty, so receiving either broadcast changes nothing on the screen.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121163$SetRingtoneReceiver extends BroadcastReceiver
{
   final Audio121163 activity;
   
   public Audio121163$SetRingtoneReceiver (Audio121163 activity)
   {
      super();
      
      this.activity = activity;
   }

   @Override
   public void onReceive(Context context, Intent intent)
   {
      String action = intent.getAction();
      if ("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET".equals(action))
      {
      }
      else if ("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR".equals(action))
      {
      }
   }
}
