/*
 * Connects the Audio121114 activity to the cache service. It keeps the service in cacheService
 * with a cacheBound flag and points the cache at Audio121114_cache.dat, and disconnecting resets
 * both fields.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection16 implements ServiceConnection {
    CacheServiceConnection16( final Audio121114 parent ) {
        audio = parent;
    }

    @Override
    public final void onServiceConnected( final ComponentName name
                                        , final IBinder service
                                        ) {
        // Throws ClassCastException if the binder is not a ServiceBinder holding an
        // AudioCacheService, and cacheBound then stays false.
        audio.cacheService = (AudioCacheService)( (ServiceBinder)service ).getService();
        audio.cacheBound = true;

        // Initialize the cache.
        audio.cacheService.switchCache( "Audio121114_cache.dat" );
    }

    @Override
    public final void onServiceDisconnected( final ComponentName name ) {
        audio.cacheBound = false;
        audio.cacheService = null;
    }

    final private Audio121114 audio;
}
