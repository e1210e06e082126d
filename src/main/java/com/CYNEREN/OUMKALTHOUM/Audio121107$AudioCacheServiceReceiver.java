/*
 * Broadcast receiver holding a reference to the audio player activity; any broadcast it receives
 * is ignored.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121107$AudioCacheServiceReceiver extends BroadcastReceiver {
  Audio121107 audio;

  @Override
  public void onReceive(Context context, Intent intent) {
  }
}
