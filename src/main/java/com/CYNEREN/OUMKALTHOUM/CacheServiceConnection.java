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
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        activity.cacheServiceBound = true;
        // Each bind switches the service to this activity's own cache file before playback state
        // is read.
        activity.audioCacheService.switchCache("Audio121168_cache.dat");
        activity.getPlaybackState();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        activity.cacheServiceBound = false;
        // Cache state is cleared before playback state is re-read. audioCacheService itself stays
        // set.
        activity.clearCacheState();
        activity.getPlaybackState();
    }
}
