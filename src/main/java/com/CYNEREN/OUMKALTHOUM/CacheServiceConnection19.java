/*
 * On connect, it stores the cache service, sets cacheServiceBound, switches the service to this
 * activity's cache file and calls access$4800. On disconnect, it clears the flag and calls
 * access$7800 and then access$4800, leaving cacheService itself set.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection19 implements ServiceConnection {

    final Audio121120 activity;

    CacheServiceConnection19(Audio121120 audio) {
        activity = audio;
    }

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder service) {
        activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.cacheServiceBound = true;
        activity.cacheService.switchCache("Audio121120_cache.dat");
        Audio121120.access$4800();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        activity.cacheServiceBound = false;
        Audio121120.access$7800(activity);
        Audio121120.access$4800();
    }

}
