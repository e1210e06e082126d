package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Holds the cache service binding for the owning Audio121174 activity.
 */
final class CacheServiceConnectionForPlaylist implements ServiceConnection {
    final Audio121174 ref31;

    CacheServiceConnectionForPlaylist(Audio121174 owner) { ref31 = owner; }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
        // The binder must be a ServiceBinder holding an AudioCacheService; any other binder throws
        // ClassCastException.
        ref31.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        ref31.ready = true;
        // Switch to this activity's cache file
        ref31.cacheService.switchCache("Audio121174_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Only the bound flag and cached state are reset; cacheService keeps its reference.
        ref31.ready = false;
        Audio121174.clearPendingLoader(ref31);
    }
}
