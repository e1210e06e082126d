package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection6 implements ServiceConnection {
    final Audio121179 audio;

    CacheServiceConnection6(Audio121179 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // cacheEnabled becomes true only after cacheService is set; then switchCache receives the name
        // Audio121179_cache.dat.
        this.audio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.audio.cacheEnabled = true;
        this.audio.cacheService.switchCache("Audio121179_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // The flag is cleared, then the pending playlist loader is dropped.
        this.audio.cacheEnabled = false;
        this.audio.playlistLoadTask = null;
    }
}
