package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and points it at this activity's own cache file.
 */
final class CacheServiceConnection15 implements ServiceConnection {
   
   CacheServiceConnection15( final Audio121107 _activity ) {
      activity = _activity;
   }

   @Override
   public final void onServiceConnected( final ComponentName _className, final IBinder _rawBinder ) {
      
      activity.cacheService = ( AudioCacheService ) ( ( ServiceBinder ) _rawBinder ).getService();
      // pendingPlay stays true while the cache service is bound. Disconnecting clears it and
      // drops the cache service reference.
      activity.pendingPlay = true;
      // Call cache switcher.
      activity.cacheService.switchCache( "Audio121107_cache.dat" );
   }

   @Override
   public final void onServiceDisconnected(final ComponentName _className) {
      activity.pendingPlay = false;
      activity.cacheService = null;
   }

   // Data
   final Audio121107 activity;
}
