/*
 * Forwards every broadcast it receives to the activity's static refreshOnCacheChange helper,
 * ignoring both the context and the intent.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121195$AudioCacheServiceReceiver extends BroadcastReceiver {
   Audio121195 activity;

   @Override
   public void onReceive(Context context, Intent intent) {
      Audio121195.refreshOnCacheChange();
   }
}
