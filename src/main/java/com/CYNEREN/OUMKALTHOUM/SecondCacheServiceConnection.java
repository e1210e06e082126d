/*
 * Connects Audio121127 to the cache service. On connect it stores the service, sets the ready flag
 * and selects this screen's cache file. On disconnect it clears the flag and drops
 * playlistLoadTask.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class SecondCacheServiceConnection implements ServiceConnection {
    final Audio121127 activity;

    SecondCacheServiceConnection(Audio121127 audio121127) {
        this.activity = audio121127;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        this.activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.activity.serviceReady = true;
        this.activity.cacheService.switchCache("Audio121127_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        this.activity.serviceReady = false;
        // Only the reference is dropped; the task itself is not cancelled here.
        this.activity.playlistLoadTask = null;
    }
}
