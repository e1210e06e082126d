/*
 * Handles the binding to the audio cache service for Audio121130. On connect it stores the
 * service, sets cacheBound and points the service at this activity's cache file. On disconnect it
 * clears cacheBound and drops stateTask.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection23
  implements ServiceConnection
{
  final Audio121130 activity;

  CacheServiceConnection23(Audio121130 audio)
  {
    this.activity = audio;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder service)
  {
    activity.cacheService = ((AudioCacheService)((ServiceBinder)service).getService());
    activity.cacheBound = true;

    // switchCache runs only after cacheService is assigned, so the file name goes to the service
    // just bound.
    String str = "Audio121130_cache.dat";
    activity.cacheService.switchCache(str);
  }

  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    activity.cacheBound = false;
    activity.stateTask = null;
  }
}
