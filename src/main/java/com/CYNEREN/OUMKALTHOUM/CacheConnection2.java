/*
 * Keeps the screen's handle to the cache service in step with the binding: connect stores the
 * service, sets the bound flag and switches to this screen's cache file, and disconnect clears
 * both.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection2 implements ServiceConnection {
	final Audio121193 audio;

	CacheConnection2(Audio121193 audio) {
		this.audio = audio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// Throws ClassCastException if the returned binder is not a ServiceBinder.
		ServiceBinder binder = (ServiceBinder) service;
		audio.cacheService = (AudioCacheService) binder.getService();
		audio.cacheBound = true;

		// Switch to playlist-specific cache file when service connects
		audio.cacheService.switchCache("Audio121193_cache.dat");

	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		audio.cacheBound = false;
		
		audio.cacheService = null;
	}
}
