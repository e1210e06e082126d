/*
 * Keeps the activity's cache-service reference in step with the binding. Connecting stores the
 * service, sets the bound flag and switches it to this activity's cache file. Disconnecting clears
 * both the flag and the reference.
 */
package com.CYNEREN.OUMKALTHOUM;

final class CacheServiceConnection14 implements android.content.ServiceConnection {
    final Audio121195 player;

    CacheServiceConnection14(Audio121195 player) {
        this.player = player;
    }

    @Override
    public final void onServiceConnected(android.content.ComponentName name, android.os.IBinder service) {
        player.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        player.cacheServiceBound = true;
        player.audioCacheService.switchCache("Audio121195_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(android.content.ComponentName name) {
        player.cacheServiceBound = false;
        player.audioCacheService = null;
    }
}
