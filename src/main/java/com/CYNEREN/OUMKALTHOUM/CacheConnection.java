package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds to AudioCacheService and switches it to a cache file named after this activity class.
 */
final class CacheConnection implements android.content.ServiceConnection {

    CacheConnection(Audio121177 player) { this.player = player; }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        player.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        player.boundFlag = true;
        player.cacheService.switchCache("Audio121177_cache.dat");

        Audio121177.getSavedRepeatMode();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // boundFlag is already false when onCacheDisconnected runs.
        player.boundFlag = false;
        Audio121177.onCacheDisconnected(player);

        Audio121177.getSavedRepeatMode();
    }

    final Audio121177 player;
}
