package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt3
  implements ServiceConnection
{
  final Audio121133 activity;

  CacheServiceConnectionAlt3(Audio121133 audio)
  {
    this.activity = audio;
  }

  @Override
  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    activity.cacheService = ((AudioCacheService)((ServiceBinder)paramIBinder).getService());
    activity.cacheBound = true;

    // Runs on every connect, so a reconnect points the service at this activity's own cache file
    // again.
    String str = "Audio121133_cache.dat";
    activity.cacheService.switchCache(str);
    Audio121133.access$4800();
  }

  @Override
  public final void onServiceDisconnected(ComponentName paramComponentName)
  {
    // cacheService keeps its reference. Only the flag and the two calls below change.
    activity.cacheBound = false;
    Audio121133.access$7800(activity);
    Audio121133.access$4800();
  }
}
