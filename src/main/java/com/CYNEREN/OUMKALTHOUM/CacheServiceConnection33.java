/*
 * Binds an Audio121160 screen to the AudioCacheService. On connect it stores the service taken
 * from the ServiceBinder, sets cacheServiceBound, and only then switches the service to this
 * screen's own cache file, "Audio121160_cache.dat", so each screen class reads and writes a
 * separate cache.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection33 implements ServiceConnection {
    final Audio121160 owner;

    CacheServiceConnection33(Audio121160 audio) {
        this.owner = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.owner.cacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        this.owner.cacheServiceBound = true;
        this.owner.cacheService.switchCache("Audio121160_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // On disconnect, cacheServiceBound drops and the pending playlist load is cleared.
        this.owner.cacheServiceBound = false;
        this.owner.pendingLoadTask = null;
    }
}
