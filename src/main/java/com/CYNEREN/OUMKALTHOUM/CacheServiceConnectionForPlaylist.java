/*
 * Records the bound cache service on the owning activity, marks it ready and selects the
 * activity's own cache file, so cache reads and writes go to that file. On disconnect it clears
 * ready and has the activity drop its pending loader.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Holds the cache service binding for the owning Audio121174 activity.
 */
final class CacheServiceConnectionForPlaylist implements ServiceConnection {
    final Audio121174 activity;

    CacheServiceConnectionForPlaylist(Audio121174 owner) { activity = owner; }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
        activity.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        activity.ready = true;
        // Switch to this activity's cache file
        activity.cacheService.switchCache("Audio121174_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        activity.ready = false;
        // Cleared together with ready, so no queued load is left waiting on a service that is
        // gone.
        Audio121174.clearPendingLoader(activity);
    }
}
