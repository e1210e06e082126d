package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects Audio121169 to the audio cache service and switches the service to this screen's cache
 * file.
 */
final class CacheServiceConnection169 implements ServiceConnection
{
	CacheServiceConnection169(Audio121169 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder)
	{
		activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		activity.bindingPending = true;
		activity.audioCacheService.switchCache("Audio121169_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		activity.bindingPending = false;
	}

	final Audio121169 activity;
}
