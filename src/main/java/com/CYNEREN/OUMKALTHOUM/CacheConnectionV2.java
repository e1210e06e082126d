package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds to AudioCacheService and switches it to a cache file named after this activity class.
 */
final class CacheConnectionV2 implements android.content.ServiceConnection {

    CacheConnectionV2(Audio121178 player) { this.player = player; }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        player.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        player.boundFlag = true;
        player.cacheService.switchCache(
                "Audio121178_cache.dat");

        Audio121178.getSavedRepeatMode();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // boundFlag is already false when onCacheDisconnected runs.
        player.boundFlag = false;
        Audio121178.onCacheDisconnected(player);

        Audio121178.getSavedRepeatMode();
    }

    final Audio121178 player;
}
