/*
 * Handles the cache-service binding. On connect it stores the service, marks the cache ready and
 * loads the cache file. On disconnect it clears the ready flag and the activity's cache state.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection12 implements ServiceConnection {
    final Audio121189 audio;

    CacheServiceConnection12(Audio121189 audio) {
        this.audio = audio;
    }

    public final void onServiceConnected(ComponentName name, IBinder service) {
        audio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        audio.cacheReady = true;
        // The load goes through the cacheService field, so it must follow the assignment above.
        audio.cacheService.load("Audio121189_cache.dat");
        com.CYNEREN.OUMKALTHOUM.Audio121189.getCurrentIndex();
    }

    public final void onServiceDisconnected(ComponentName name) {
        // cacheReady is cleared before resetCacheState runs.
        audio.cacheReady = false;
        com.CYNEREN.OUMKALTHOUM.Audio121189.resetCacheState(audio);
        com.CYNEREN.OUMKALTHOUM.Audio121189.getCurrentIndex();
    }
}
