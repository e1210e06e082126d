package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Audio121175's binding to AudioCacheService, which it switches to the screen's cache file. */
final class CacheServiceConnection175 implements ServiceConnection {
    final Audio121175 activity;

    CacheServiceConnection175(Audio121175 audio1175) {
        activity = audio1175;
    }

    @Override
    public final void onServiceConnected(ComponentName classname, IBinder ibinder) {
        activity.cacheService = (AudioCacheService) ((ServiceBinder) ibinder).getService();
        activity.cacheServiceBound = true;
        activity.cacheService.switchCache("Audio121175_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName classname) {
        activity.cacheServiceBound = false;
        activity.cacheService = null;
    }
}
