package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection25 implements ServiceConnection
{
	final Audio121143 activity;

	CacheServiceConnection25(final Audio121143 audio121143)
	{
		activity = audio121143;
	}

	@Override
	public final void onServiceConnected(ComponentName par1, IBinder par2)
	{
		activity.audioCacheService = (AudioCacheService) ((ServiceBinder)par2).getService();
		activity.cacheBound = true;
		// Switches the bound cache service to this activity's cache file as soon as it is bound.
		activity.audioCacheService.switchCache("Audio121143_cache.dat");
		Audio121143.access$4800();
	}

	@Override
	public final void onServiceDisconnected(ComponentName par)
	{
		// cacheBound is cleared before access$7800 runs.
		activity.cacheBound = false;
		Audio121143.access$7800(activity);
		Audio121143.access$4800();
	}
}
