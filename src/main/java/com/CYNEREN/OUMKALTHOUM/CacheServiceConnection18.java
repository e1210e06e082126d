/*
 * Tracks the binding to the cache service for Audio121110. On connect it stores the service, marks
 * it connected and switches it to this screen's cache file. On disconnect it clears both the flag
 * and the reference.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection18 implements ServiceConnection {
    final Audio121110 audio;

    CacheServiceConnection18(Audio121110 audio) {
        this.audio = audio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        this.audio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.audio.cacheServiceConnected = true;
        // Audio121118 uses a different file name, so the two screens never share cache entries.
        this.audio.audioCacheService.switchCache("Audio121110_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        this.audio.cacheServiceConnected = false;
        // The reference is cleared as well as the flag, so a stale service object is not used
        // after disconnect.
        this.audio.audioCacheService = null;
    }
}
