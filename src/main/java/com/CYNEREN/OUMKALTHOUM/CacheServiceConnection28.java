/*
 * Binds Audio121148 to the cache service. On connect it stores the service, marks it bound and
 * selects that activity's own cache file; on disconnect it clears the bound flag and drops the
 * pending playlist task.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection28 implements ServiceConnection {
    
    final Audio121148 activity;
    
    CacheServiceConnection28(Audio121148 activity) {
        this.activity = activity;
    }
    
    public final void onServiceConnected (ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder, or the cast throws ClassCastException.
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.serviceBound = true;
        activity.audioCacheService.switchCache("Audio121148_cache.dat");
    }
    
    public final void onServiceDisconnected (ComponentName name) {
        activity.serviceBound = false;
        activity.pendingPlaylistTask = null;
    }
}
