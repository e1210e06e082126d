/*
 * Binds an Audio121109 screen to the audio cache service. On connect it stores the service, marks
 * it bound and switches the service to that screen's cache file. On disconnect it clears the flag
 * and the reference.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection4 implements ServiceConnection
{
    final Audio121109 activity;

    CacheServiceConnection4(final Audio121109 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        this.activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        this.activity.serviceBound = true;
        this.activity.audioCacheService.switchCache("Audio121109_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        this.activity.serviceBound = false;
        this.activity.audioCacheService = null;
    }
}
