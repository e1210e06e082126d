/*
 * Connects Audio121125 to the cache service. On connect it stores the service, marks it ready and
 * selects this screen's cache file. On disconnect it clears the ready flag and runs the access
 * helpers.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection125 implements ServiceConnection {
    final Audio121125 activity;

    CacheServiceConnection125(Audio121125 audio121125) {
        this.activity = audio121125;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        this.activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.activity.serviceReady = true;
        // The service must be stored before switchCache is called on it. The file name keeps this
        // screen's cache apart from other screens.
        this.activity.cacheService.switchCache("Audio121125_cache.dat");
        Audio121125.access$4800();
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        this.activity.serviceReady = false;
        Audio121125.access$7800(this.activity);
        Audio121125.access$4800();
    }
}
