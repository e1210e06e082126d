/*
 * When the cache service binds, records it and cacheBound on the activity and points the service
 * at this activity's own cache file. On disconnect, clears cacheBound and drops pendingTask.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Cache service connection */
final class CacheStoreConnection implements ServiceConnection {
        final Audio121142 audio;
        
        CacheStoreConnection(Audio121142 audio) {
            this.audio = audio;
        }
        
        @Override public void onServiceConnected(ComponentName name, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            audio.audioCacheService = (AudioCacheService) binder.getService();
            audio.cacheBound = true;
            
            // Switch to Audio121142-specific cache file
            audio.audioCacheService.switchCache("Audio121142_cache.dat");

        }

        @Override public void onServiceDisconnected(ComponentName name) {
            // audioCacheService is not cleared here. Only the flag and pendingTask are reset.
            audio.cacheBound = false;
            audio.pendingTask = null;
        }
    }
