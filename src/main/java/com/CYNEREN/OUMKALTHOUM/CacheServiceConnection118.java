/*
 * Tracks the binding to the cache service for Audio121118. On connect it stores the service, marks
 * it bound and switches it to this screen's cache file. On disconnect it clears both the flag and
 * the reference.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection118 implements ServiceConnection {
    final Audio121118 audio;

    CacheServiceConnection118(Audio121118 audio) {
        this.audio = audio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        this.audio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.audio.cacheServiceBound = true;
        // Audio121110 switches to its own file name, so each screen keeps a separate cache file.
        this.audio.audioCacheService.switchCache("Audio121118_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        this.audio.cacheServiceBound = false;
        // The reference is cleared so code that checks it for null sees the service as gone.
        this.audio.audioCacheService = null;
    }
}
