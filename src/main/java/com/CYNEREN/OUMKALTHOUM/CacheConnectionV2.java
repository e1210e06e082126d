/*
 * Connects Audio121178 to its cache service. Connecting stores the service from the binder, sets
 * cacheServiceBound and switches the service to a cache file named for this player. Disconnecting
 * undoes the first two steps.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnectionV2 implements android.content.ServiceConnection {

    CacheConnectionV2(Audio121178 player) { this.player = player; }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder whose service is an AudioCacheService, or these casts
        // throw ClassCastException.
        player.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        player.cacheServiceBound = true;
        player.cacheService.switchCache(
                "Audio121178_cache.dat");

    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // The flag is cleared, then the cache service reference is dropped.
        player.cacheServiceBound = false;
        player.cacheService = null;

    }

    final Audio121178 player;
}
