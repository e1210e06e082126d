/*
 * Connects an activity to the audio cache service and keeps its cache fields in step with the
 * binding. On connect it takes the service from the binder, sets cacheReady, loads the cache file
 * and calls getRepeatMode. On disconnect it clears cacheReady and the playlist task reference,
 * then calls getRepeatMode again.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection3 implements ServiceConnection {
        
        final Audio121173 activity;
        
        CacheServiceConnection3(Audio121173 activity) {
                this.activity = activity;
        }

        public final void onServiceConnected(ComponentName className,
                IBinder service) {
                // pull out an instance of the service
                this.activity.audioCacheService = (AudioCacheService)((ServiceBinder)service)
                        .getService();
                // cacheReady is set before loadCache runs, so the flag is already true while the
                // cache file is being read.
                this.activity.cacheReady = true;
                AudioCacheService cacheService = this.activity.audioCacheService;
                cacheService.loadCache("Audio121173_cache.dat");
                this.activity.getRepeatMode();
        }
        
        public final void onServiceDisconnected(ComponentName className) {
                this.activity.cacheReady = false;
                // Only the reference is dropped; no cancel is called on the task here.
                this.activity.playlistTask = null;
                this.activity.getRepeatMode();
        }
        
}
