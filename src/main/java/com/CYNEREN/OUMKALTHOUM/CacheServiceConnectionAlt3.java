/*
 * Handles the binding to the audio cache service for Audio121166. On connect it stores the service
 * in audioCacheService, sets cacheReady and switches the service to a cache file named for this
 * activity. On disconnect it clears cacheReady and drops playlistLoader.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt3
  implements ServiceConnection
{
  final Audio121166 activity;

  CacheServiceConnectionAlt3(Audio121166 audio)
  {
    this.activity = audio;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder service)
  {
    activity.audioCacheService = ((AudioCacheService)((ServiceBinder)service).getService());
    activity.cacheReady = true;

    // The name differs from the one Audio121130 passes, so the two activities use separate cache
    // files.
    String str = "Audio121166_cache.dat";
    activity.audioCacheService.switchCache(str);
  }

  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    // audioCacheService keeps its reference. Only the flag and the pending loader change.
    activity.cacheReady = false;
    activity.playlistLoader = null;
  }
}
