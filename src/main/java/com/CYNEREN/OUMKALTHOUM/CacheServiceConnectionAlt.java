/*
 * Holds the cache-service connection for Audio121188. Connecting stores the service, sets
 * cacheReady and switches the service to this activity's own cache file name. Disconnecting clears
 * the flag and the reference, so callers must null-check cacheService.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt implements ServiceConnection {
    final Audio121188 activity;

    CacheServiceConnectionAlt(Audio121188 audio121188) {
        activity = audio121188;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        activity.cacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        activity.cacheReady = true;
        activity.cacheService.switchCache("Audio121188_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        activity.cacheReady = false;
        activity.cacheService = null;
    }
}
