/*
 * Stores the bound cache service on the owning activity and points it at this activity's own cache
 * file; on disconnect it clears the bound flag and drops the pending request.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection32 implements ServiceConnection {
    final Audio121158 activity;

    CacheServiceConnection32(Audio121158 owner) { activity = owner; }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
        // The binder must be a ServiceBinder wrapping an AudioCacheService, otherwise either cast
        // throws ClassCastException.
        activity.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        activity.cacheServiceBound = true;
        // Switch to this activity's cache file
        activity.cacheService.switchCache("Audio121158_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        activity.cacheServiceBound = false;
        activity.pendingRequest = null;
    }
}
