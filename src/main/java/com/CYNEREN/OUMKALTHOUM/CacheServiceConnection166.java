package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects Audio121166 to the audio cache service and switches the service to this screen's cache
 * file.
 */
final class CacheServiceConnection166 implements ServiceConnection
{
	CacheServiceConnection166(Audio121166 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder)
	{
		activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		activity.cacheReady = true;
		activity.audioCacheService.switchCache("Audio121166_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		activity.cacheReady = false;
	}

	final Audio121166 activity;
}
