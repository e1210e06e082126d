/*
 * Links Audio121171 to the cache service: on connect it keeps the service from the binder, marks
 * it bound and switches it to this activity's own cache file; on disconnect it clears the bound
 * flag and playlistLoadTask.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AltCacheServiceConnection implements ServiceConnection {
    final Audio121171 audio;
    
    AltCacheServiceConnection(Audio121171 activity) {
        audio = activity;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        // The cast requires the binder to be a ServiceBinder; any other binder type throws
        // ClassCastException here.
        audio.audioCacheService = (AudioCacheService) ((ServiceBinder)ibinder).getService();
        audio.cacheServiceBound = true;
        audio.audioCacheService.switchCache("Audio121171_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName componentname) {
        audio.cacheServiceBound = false;
        audio.playlistLoadTask = null;
    }
}
