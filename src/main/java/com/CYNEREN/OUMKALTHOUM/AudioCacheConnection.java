/*
 * Connects the Audio121113 activity to the cache service. On connect it stores the service and
 * sets a bound flag, and on disconnect it clears both.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection monitor for audio cache service.
 */
final class AudioCacheConnection implements ServiceConnection {
    AudioCacheConnection( final Audio121113 parent ) {
        audio = parent;
    }

    @Override
    public final void onServiceConnected( final ComponentName name
                                        , final IBinder service
                                        ) {
        // The binder must be a ServiceBinder that holds an AudioCacheService, or this throws
        // ClassCastException before the bound flag is set.
        audio.audioCacheService = (AudioCacheService)( (ServiceBinder)service ).getService();
        audio.cacheServiceBound = true;

        // Initialize the cache.
        audio.audioCacheService.switchCache( "Audio121113_cache.dat" );

    }

    @Override
    public final void onServiceDisconnected( final ComponentName name
                                           ) {
        audio.cacheServiceBound = false;
        audio.audioCacheService = null;

    }

    final private Audio121113 audio;
}
