/*
 * Binds the cache service for Audio121147. On connect it stores the service on the player, sets
 * startNotified and switches the service to that activity's own cache file. On disconnect
 * startNotified drops back to false.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Manage the connection to the cache service here
final class CacheServiceConnection27 implements ServiceConnection {
	final Audio121147 player;
	
	CacheServiceConnection27(Audio121147 audio121147) {
		player = audio121147;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		final AudioCacheService audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		player.audioCacheService = audioCacheService;
		player.startNotified = true;
		// switchCache is called through player.audioCacheService, so the assignment above must run
		// first.
		player.audioCacheService.switchCache("Audio121147_cache.dat");
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Losing the cache service also calls player.loadTask = null.
		player.startNotified = false;
		player.loadTask = null;
	}
}
