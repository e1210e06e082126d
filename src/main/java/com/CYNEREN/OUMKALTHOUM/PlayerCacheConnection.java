/*
 * Connects Audio121183 to the cache service. On connect it keeps the service, sets cacheReady and
 * switches the service to Audio121183's own cache file. On disconnect only cacheReady is cleared,
 * so audioCacheService still refers to the old service.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerCacheConnection implements ServiceConnection {
    final Audio121183 activity;

    PlayerCacheConnection(Audio121183 audio) {
        super();
        activity = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        activity.cacheReady = true;
        activity.audioCacheService.switchCache("Audio121183_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.cacheReady = false;
    }
}
