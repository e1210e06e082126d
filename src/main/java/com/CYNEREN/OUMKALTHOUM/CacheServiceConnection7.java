/*
 * Connects Audio121180 to the cache service. Connecting stores the service, sets cacheServiceBound
 * and switches to this player's cache file; disconnecting clears the flag and calls
 * clearPlaylistLoader.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection7
implements ServiceConnection {

    final Audio121180 player;

    CacheServiceConnection7(Audio121180 player) {
        this.player = player;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        player.audioCacheService = (AudioCacheService)((ServiceBinder)iBinder).getService();
        player.cacheServiceBound = true;
        player.audioCacheService.switchCache("Audio121180_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        player.cacheServiceBound = false;
        // Unlike the connect path, this leaves the audioCacheService reference as it is.
        Audio121180.clearPlaylistLoader(player);
    }
}
