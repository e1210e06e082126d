/*
 * Binds an Audio121161 screen to the AudioCacheService. On connect it stores the service from the
 * ServiceBinder, sets cacheServiceConnected, and then switches the service to
 * "Audio121161_cache.dat", a cache file kept apart from the other screen's.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionB implements ServiceConnection {
    final Audio121161 owner;

    CacheServiceConnectionB(Audio121161 audio) {
        this.owner = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.owner.audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        this.owner.cacheServiceConnected = true;
        this.owner.audioCacheService.switchCache("Audio121161_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // On disconnect, cacheServiceConnected drops and the pending list task is cleared.
        this.owner.cacheServiceConnected = false;
        this.owner.listTask = null;
    }
}
