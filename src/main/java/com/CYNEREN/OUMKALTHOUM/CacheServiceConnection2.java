/*
 * Links Audio121170 to the cache service: on connect it keeps the service from the binder, marks
 * it bound and switches it to this activity's own cache file; on disconnect it clears the flag and
 * calls clearPlaylistLoader.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection {
    final Audio121170 audio;
    
    CacheServiceConnection2(Audio121170 activity) {
        audio = activity;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        // The cast requires the binder to be a ServiceBinder; any other binder type throws
        // ClassCastException here.
        audio.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        audio.cacheServiceBound = true;
        audio.cacheService.switchCache("Audio121170_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName componentname) {
        audio.cacheServiceBound = false;
        Audio121170.clearPlaylistLoader(audio);
    }
}
