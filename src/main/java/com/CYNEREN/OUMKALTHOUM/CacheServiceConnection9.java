/*
 * Binds the cache service to Audio121184. On connect it stores the service, marks it bound and
 * switches it to this activity's cache file. On disconnect it clears the bound flag and calls
 * clearCacheState.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection9 implements ServiceConnection {
    final Audio121184 activity;

    CacheServiceConnection9(Audio121184 audio) {
        super();
        activity = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        activity.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        activity.cacheServiceBound = true;
        // The file name is specific to this activity, so its cache data stays apart from
        // Audio121183's file.
        activity.cacheService.switchCache("Audio121184_cache.dat");
        Audio121184.getPlaybackKey();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.cacheServiceBound = false;
        Audio121184.clearCacheState(activity);
        Audio121184.getPlaybackKey();
    }
}
