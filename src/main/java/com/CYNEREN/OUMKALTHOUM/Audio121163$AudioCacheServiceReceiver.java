/*
 * A broadcast receiver tied to the Audio121163 activity whose onReceive takes no action on any
 * intent it receives.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121163$AudioCacheServiceReceiver extends BroadcastReceiver
{
   Audio121163 activity;

   @Override
   public void onReceive(Context context, Intent intent)
   {
      // Cache status broadcasts are ignored.
   }
}
