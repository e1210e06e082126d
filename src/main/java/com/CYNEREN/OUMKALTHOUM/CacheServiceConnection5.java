package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection5 implements ServiceConnection {
    final Audio121176 activity;

    CacheServiceConnection5(Audio121176 audio1176) {
        activity = audio1176;
    }

    @Override
    public final void onServiceConnected(ComponentName classname, IBinder ibinder) {
        // Sets autoPlayPending, then switches to this activity's own cache file. A disconnect
        // clears the flag again and drops the pending playlist loader.
        activity.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        activity.autoPlayPending = true;
        activity.audioCacheService.switchCache("Audio121176_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName classname) {
        activity.autoPlayPending = false;
        activity.metadataLoader = null;
    }
}
