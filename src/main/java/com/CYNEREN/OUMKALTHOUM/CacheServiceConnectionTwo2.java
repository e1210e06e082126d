/*
 * Binds Audio121149 to the cache service. Connect stores the service, sets cacheBound and switches
 * to Audio121149_cache.dat; disconnect clears cacheBound and the pending action. Both callbacks
 * end with a call to Audio121149.autoPlayDefault().
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionTwo2 implements ServiceConnection {
    
    final Audio121149 activity;
    
    CacheServiceConnectionTwo2(Audio121149 activity) {
        this.activity = activity;
    }
    
    public final void onServiceConnected (ComponentName name, IBinder service) {
        // The binder is cast to ServiceBinder and the result to AudioCacheService, so any other
        // type throws ClassCastException.
        activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.cacheBound = true;
        activity.cacheService.switchCache("Audio121149_cache.dat");
        Audio121149.autoPlayDefault();
    }
    
    public final void onServiceDisconnected (ComponentName name) {
        activity.cacheBound = false;
        Audio121149.clearPendingAction(activity);
        Audio121149.autoPlayDefault();
    }
}
