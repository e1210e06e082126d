/*
 * Binds the activity to the audio cache service. On connect it stores the service, sets
 * bindingPending and switches the cache to this activity's own file. On disconnect it clears the
 * flag and then calls clearPendingTask.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection25 implements ServiceConnection
{
	final Audio121169 activity;

	CacheServiceConnection25(final Audio121169 audio121169)
	{
		activity = audio121169;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		activity.audioCacheService = (AudioCacheService) ((ServiceBinder)service).getService();
		activity.bindingPending = true;
		activity.audioCacheService.switchCache("Audio121169_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		// bindingPending is cleared before clearPendingTask runs.
		activity.bindingPending = false;
		Audio121169.clearPendingTask(activity);
	}
}
