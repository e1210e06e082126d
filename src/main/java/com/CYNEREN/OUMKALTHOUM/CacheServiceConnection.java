package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
    final Audio121168 activity;

    CacheServiceConnection(Audio121168 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        activity.cacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        activity.cacheServiceBound = true;
        // Each bind switches the service to this activity's own cache file.
        activity.cacheService.switchCache("Audio121168_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        activity.cacheServiceBound = false;
        // The pending playlist loader is dropped; cacheService itself stays set.
        activity.pendingAdapter = null;
    }
}
