package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the audio cache service
 */
public class Audio121153$AudioCacheServiceReceiver
extends BroadcastReceiver {

  Audio121153 activity;

  /**
   * Every broadcast is ignored, and this class never assigns the activity field.
   */
  @Override
  public void onReceive(Context context, Intent intent) {
    // Cache broadcasts need no handling here
  }
}
