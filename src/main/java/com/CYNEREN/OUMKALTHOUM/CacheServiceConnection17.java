/*
 * Links the activity to the cache service: on connect it takes the service from the binder, marks
 * it bound and switches it to Audio121116_cache.dat; disconnect clears both.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection17 implements ServiceConnection {
    
    final Audio121116 mActivity;
    
    CacheServiceConnection17(Audio121116 activity) {
        mActivity = activity;
    }
    
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // Requires the binder to be a ServiceBinder whose service is an AudioCacheService, or the
        // casts throw.
        mActivity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        mActivity.cacheBound = true;
        
        mActivity.cacheService.switchCache("Audio121116_cache.dat");
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        mActivity.cacheBound = false;
        // On disconnect the flag is cleared before the service reference.
        mActivity.cacheService = null;
    }
}
