package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and points it at this activity's own cache file.
 */
final class CacheServiceConnection22 implements ServiceConnection {
   
   CacheServiceConnection22( final Audio121108 _init ) {
      activity = _init;
   }

   @Override
   public final void onServiceConnected( final ComponentName _className, final IBinder _rawBinder ) {
      
      activity.cacheService = ( AudioCacheService ) ( ( ServiceBinder ) _rawBinder ).getService();
      // pendingPlay stays true while the cache service is bound. Disconnecting clears it and
      // rechecks whether playback can start.
      activity.pendingPlay = true;
      // Call cache switcher.
      activity.cacheService.switchCache( "Audio121108_cache.dat" );
      activity.getSelectedIndex();
   }

   @Override
   public final void onServiceDisconnected(final ComponentName _className) {
      activity.pendingPlay = false;
      activity.checkCanPlay();
      activity.getSelectedIndex();
   }

   // Data
   final Audio121108 activity;
}
