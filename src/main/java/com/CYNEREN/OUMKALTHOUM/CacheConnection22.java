/*
 * Keeps the screen's handle to the cache service in step with the binding: connect stores the
 * service, sets dataLoaded and switches to this screen's cache file, and disconnect clears both.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection22 implements ServiceConnection {
	final Audio121194 audio;

	CacheConnection22(Audio121194 audio) {
		this.audio = audio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		ServiceBinder binder = (ServiceBinder) service;
		audio.audioCacheService = (AudioCacheService) binder.getService();
		// dataLoaded acts as the bound flag here and is cleared again on disconnect.
		audio.dataLoaded = true;

		// Switch to playlist-specific cache file when service connects
		audio.audioCacheService.switchCache("Audio121194_cache.dat");

	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		audio.dataLoaded = false;

		audio.audioCacheService = null;
	}
}
