/*
 * Tracks the player's link to the cache service: connecting stores the service, sets cacheBound
 * and selects this player's own cache file, and disconnecting clears both fields.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AltCacheServiceConnection2
implements ServiceConnection {

    final Audio121181 player;

    AltCacheServiceConnection2(Audio121181 player) {
        this.player = player;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // Throws ClassCastException if the binder is not a ServiceBinder.
        player.cacheService = (AudioCacheService)((ServiceBinder)iBinder).getService();
        player.cacheBound = true;
        player.cacheService.switchCache("Audio121181_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        player.cacheBound = false;
        player.cacheService = null;
    }
}
