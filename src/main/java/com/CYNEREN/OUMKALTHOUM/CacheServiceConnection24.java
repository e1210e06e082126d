/*
 * When the cache service binds, stores it and the bound flag on the activity and switches the
 * service to this activity's own cache file. On disconnect, clears the flag and drops
 * playlistLoader.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Cache service connection */
final class CacheServiceConnection24 implements ServiceConnection {
        final Audio121141 audio;
        
        CacheServiceConnection24(Audio121141 audio) {
            this.audio = audio;
        }
        
        @Override public void onServiceConnected(ComponentName name, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            audio.audioCacheService = (AudioCacheService) binder.getService();
            audio.audioCacheBound = true;
            
            // Switch to Audio121141-specific cache file
            audio.audioCacheService.switchCache("Audio121141_cache.dat");

        }

        @Override public void onServiceDisconnected(ComponentName name) {
            // Only the flag and the loader are cleared. audioCacheService keeps its last
            // reference.
            audio.audioCacheBound = false;
            audio.playlistLoader = null;

        }
    }
