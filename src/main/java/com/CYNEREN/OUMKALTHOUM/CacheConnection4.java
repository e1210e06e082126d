/*
 * Binds the activity to the cache service. On connect, it stores the service, marks it bound and
 * switches the service to this activity's own cache file; on disconnect, it clears the flag and
 * the reference.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection4
  implements ServiceConnection
{
  final Audio121175 activity;
  
  CacheConnection4(Audio121175 activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onServiceConnected(ComponentName name, IBinder service)
  {
    // The binder has to be a ServiceBinder, or this cast throws.
    this.activity.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
    this.activity.cacheServiceBound = true;
    this.activity.cacheService.switchCache("Audio121175_cache.dat");
  }
  
  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    this.activity.cacheServiceBound = false;
    this.activity.cacheService = null;
  }
}
