package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Holds the cache service binding for the owning Audio121158 activity.
 */
final class CacheServiceConnection32 implements ServiceConnection {
    final Audio121158 ref32;

    CacheServiceConnection32(Audio121158 owner) { ref32 = owner; }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
        // The binder must be a ServiceBinder holding an AudioCacheService; any other binder throws
        // ClassCastException here.
        ref32.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        ref32.cacheServiceBound = true;
        // Switch to this activity's cache file
        ref32.cacheService.switchCache("Audio121158_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Only the bound flag and cached state are reset; cacheService is not cleared here.
        ref32.cacheServiceBound = false;
        ref32.pendingRequest = null;
    }
}
