/*
 * Tracks the cache service connection for the player activity: on connect it stores the service,
 * marks it active and selects its cache file, and on disconnect it clears the active flag and the
 * playlist loader.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection20 implements ServiceConnection {
    
	final Audio121124 activity;
	
    /**
     * Create cache service connection
     */
    CacheServiceConnection20(Audio121124 activity) {    
        this.activity = activity;
    }
    
    /**
     * Store service binder on connect
     */
    @Override
    public final void onServiceConnected(ComponentName classname, IBinder service) {
         
    	// The binder must be a ServiceBinder that wraps an AudioCacheService, or these casts
    	// throw.
    	activity.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
        activity.active = true;
        // Every connect, including a reconnect, selects this same named cache file.
        activity.cacheService.switchCache("Audio121124_cache.dat");
        Audio121124.isPositionTracked();
    }
    
    /**
     * Clear service binder on disconnect
     */
    @Override
    public final void onServiceDisconnected(ComponentName classname) {
        
        // Only the flags and the loader are reset here; the cacheService field itself is not
        // cleared.
        activity.active = false;
        Audio121124.clearPlaylistLoader(activity);
        Audio121124.isPositionTracked();
    }
}
