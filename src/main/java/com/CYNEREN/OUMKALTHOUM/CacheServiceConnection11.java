/*
 * Holds the cache-service connection for Audio121186. Connecting stores the service, sets
 * audioCacheBound and switches the service to this activity's own cache file name. Disconnecting
 * clears both the flag and the reference, so callers must null-check audioCacheService.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection11 implements ServiceConnection {
    final Audio121186 activity;

    CacheServiceConnection11(Audio121186 audio121186) {
        activity = audio121186;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        activity.audioCacheBound = true;
        activity.audioCacheService.switchCache("Audio121186_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        activity.audioCacheBound = false;
        activity.audioCacheService = null;
    }
}
