package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects Audio121172 to the audio cache service and switches the service to this screen's cache
 * file.
 */
final class CacheServiceConnection172 implements ServiceConnection
{
	CacheServiceConnection172(Audio121172 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder)
	{
		activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		activity.playerReady = true;
		activity.audioCacheService.switchCache("Audio121172_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		activity.playerReady = false;
	}

	final Audio121172 activity;
}
