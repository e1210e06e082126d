/*
 * Stores the bound cache service on the activity, sets serviceReady and calls switchCache with the
 * file name Audio121119_cache.dat; a disconnect clears both the flag and the reference.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioActivity119CacheServiceConnection implements ServiceConnection {
	final Audio121119 audio;

	AudioActivity119CacheServiceConnection(final Audio121119 activity) {
		audio = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		audio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		audio.serviceReady = true;
		audio.cacheService.switchCache("Audio121119_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		audio.serviceReady = false;
		// A null cacheService makes the cache sync task return false at once.
		audio.cacheService = null;
	}
}
