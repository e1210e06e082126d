package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection26 implements ServiceConnection {
    final Audio121144 activity;

    CacheServiceConnection26(Audio121144 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The binder must be a ServiceBinder whose getService() yields an AudioCacheService.
        this.activity.audioCacheService = (AudioCacheService)((ServiceBinder)iBinder).getService();
        this.activity.cacheBound = true;
        // Each activity passes its own name here: Audio121144_cache.dat versus
        // Audio121146_cache.dat.
        this.activity.audioCacheService.switchCache("Audio121144_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // The flag is cleared before pendingLoader is cleared.
        this.activity.cacheBound = false;
        this.activity.pendingLoader = null;
    }
}
