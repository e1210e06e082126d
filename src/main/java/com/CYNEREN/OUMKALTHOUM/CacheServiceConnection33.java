package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection33 implements ServiceConnection {
    final Audio121160 owner;

    CacheServiceConnection33(Audio121160 audio) {
        this.owner = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.owner.cacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        this.owner.playerVisible = true;
        // On every bind, switches the cache service to this screen's own cache file name.
        this.owner.cacheService.switchCache("Audio121160_cache.dat");
        Audio121160.getPlayOrder();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // On disconnect, playerVisible drops and clearCacheService is called for this screen.
        this.owner.playerVisible = false;
        Audio121160.clearCacheService(this.owner);
        Audio121160.getPlayOrder();
    }
}
