/*
 * Connects the cache service to the Audio121162 screen. On connect it stores the service, sets
 * cacheServiceConnected and switches the service to that screen's own cache file. On disconnect it
 * clears the flag and the loader.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection34 implements ServiceConnection {
    final Audio121162 player;

    CacheServiceConnection34(Audio121162 audio121162) {
        this.player = audio121162;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
        this.player.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        this.player.cacheServiceConnected = true;
        // This runs after the field is set, so other code that checks cacheServiceConnected finds
        // the service already in place.
        this.player.cacheService.switchCache("Audio121162_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.player.cacheServiceConnected = false;
        this.player.loader = null;
    }
}
