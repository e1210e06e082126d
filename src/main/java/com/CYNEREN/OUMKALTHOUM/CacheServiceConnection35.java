/*
 * Binds the activity to the audio cache service. On connect it stores the service, sets
 * serviceBound and switches the service to this activity's own cache file. On disconnect it clears
 * serviceBound and the pending loadTask, but audioCacheService keeps its last value.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection35 implements ServiceConnection {
   final Audio121163 owner;

   CacheServiceConnection35(Audio121163 owner) {
      this.owner = owner;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      this.owner.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
      this.owner.serviceBound = true;
      this.owner.audioCacheService.switchCache("Audio121163_cache.dat");
      Audio121163 activity = this.owner;
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      this.owner.serviceBound = false;
      this.owner.loadTask = null;
      Audio121163 activity = this.owner;
   }
}
