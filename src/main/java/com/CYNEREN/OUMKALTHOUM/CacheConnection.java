/*
 * Connects Audio121197 to its cache service. On connect it stores the service, marks it bound and
 * switches it to this player's own cache file. On disconnect it clears the flag and the reference.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection implements android.content.ServiceConnection {

    CacheConnection(Audio121197 player) { this.player = player; }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        player.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        player.cacheServiceBound = true;
        // This call goes through the reference stored above, so it must come after that
        // assignment.
        player.cacheService.switchCache("Audio121197_cache.dat");

    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        player.cacheServiceBound = false;
        player.cacheService = null;

    }

    final Audio121197 player;
}
