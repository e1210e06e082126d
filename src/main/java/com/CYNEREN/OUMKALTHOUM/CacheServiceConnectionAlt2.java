/*
 * On connect, it stores the cache service on the activity, sets pendingCacheBind and switches the
 * service to the cache file named for Audio121121. On disconnect, it also nulls audioCacheService,
 * so any null check on the reference sees the service as gone.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt2 implements ServiceConnection {

    final Audio121121 activity;

    CacheServiceConnectionAlt2(Audio121121 audio) {
        activity = audio;
    }

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder service) {
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.pendingCacheBind = true;
        // Runs after the reference is stored, so the activity already holds the service when the
        // switch happens.
        activity.audioCacheService.switchCache("Audio121121_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        // The bound flag drops, then the cache service reference.
        activity.pendingCacheBind = false;
        activity.audioCacheService = null;
    }

}
