/*
 * Connects Audio121182 to the cache service: on connect it stores the service, sets stateRestored
 * and switches the service to the file named for this activity.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection8 implements ServiceConnection {
    final Audio121182 player;

    CacheServiceConnection8(Audio121182 audio) {
        this.player = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.player.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.player.stateRestored = true;
        // The file name is fixed per activity, so this activity's records are read from and
        // written to that file.
        this.player.audioCacheService.switchCache("Audio121182_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // The audioCacheService reference itself is kept after a disconnect; only the flag changes
        // and the loader is cleared.
        this.player.stateRestored = false;
        // After a disconnect, the pending playlist loader is dropped.
        Audio121182.clearPlaylistLoadTask(this.player);
    }
}
