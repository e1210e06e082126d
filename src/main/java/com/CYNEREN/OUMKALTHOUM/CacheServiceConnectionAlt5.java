/*
 * Binds the activity to the audio cache service. On connect it stores the service, sets
 * cacheServiceBound and switches the service to this activity's own cache file. On disconnect it
 * clears the flag and pendingLoadTask.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt5 implements ServiceConnection {
   final Audio121164 owner;

   CacheServiceConnectionAlt5(Audio121164 owner) {
      this.owner = owner;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      this.owner.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
      this.owner.cacheServiceBound = true;
      this.owner.audioCacheService.switchCache("Audio121164_cache.dat");
      Audio121164 activity = this.owner;
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      // audioCacheService keeps its last value here; only cacheServiceBound records that the
      // service went away.
      this.owner.cacheServiceBound = false;
      this.owner.pendingLoadTask = null;
      Audio121164 activity = this.owner;
   }
}
