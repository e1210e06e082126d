/*
 * Binding callbacks that keep Audio121153's audioCacheService reference and serviceStarted flag in
 * step with the cache service connection.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

    final class CacheServiceConnection29 implements ServiceConnection {
        final Audio121153 activity;

        CacheServiceConnection29(Audio121153 activity) {
            this.activity = activity;
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
            activity.serviceStarted = true;
            // Once bound, the service is pointed at this screen's own cache file name.
            activity.audioCacheService.switchCache("Audio121153_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            activity.serviceStarted = false;
            // pendingLoad is dropped together with the flag on disconnect.
            activity.pendingLoad = null;
        }
    }
