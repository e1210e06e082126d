package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection18 implements ServiceConnection {
    final Audio121117 audio;

    CacheServiceConnection18(Audio121117 audio) {
        this.audio = audio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        this.audio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.audio.cacheBound = true;
        // Right after binding, the shared cache service is pointed at this screen's own cache
        // file.
        this.audio.cacheService.switchCache("Audio121117_cache.dat");
        Audio121117.currentPlaylistPosition();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // The flag is cleared before the cache binding is dropped.
        this.audio.cacheBound = false;
        Audio121117.clearCacheBinding(this.audio);
        Audio121117.currentPlaylistPosition();
    }
}
