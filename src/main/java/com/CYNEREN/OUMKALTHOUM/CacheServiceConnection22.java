package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and points it at this activity's own cache file.
 */
final class CacheServiceConnection22 implements ServiceConnection {
   
   CacheServiceConnection22( final Audio121172 _init ) {
      activity = _init;
   }

   @Override
   public final void onServiceConnected( final ComponentName _className, final IBinder _rawBinder ) {
      
      activity.audioCacheService = ( AudioCacheService ) ( ( ServiceBinder ) _rawBinder ).getService();
      // playerReady stays true while the cache service is bound; disconnecting clears it.
      activity.playerReady = true;
      // Call cache switcher.
      activity.audioCacheService.switchCache( "Audio121172_cache.dat" );
   }

   @Override
   public final void onServiceDisconnected(final ComponentName _className) {
      activity.playerReady = false;
   }

   // Data
   final Audio121172 activity;
}
