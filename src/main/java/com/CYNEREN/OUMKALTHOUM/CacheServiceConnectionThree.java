/*
 * Tracks Audio121191's binding to the cache service. On connect it stores the service, marks it
 * bound, loads the cache file and syncs playlist state.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionThree implements ServiceConnection {
	final Audio121191 activity;

	public final void onServiceConnected(ComponentName componentname, IBinder binder)
	{
		activity.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
		activity.cacheServiceBound = true;
		// The service and flag are set before load, so syncPlaylistState runs with both in place.
		activity.cacheService.load("Audio121191_cache.dat");
		Audio121191.syncPlaylistState();
	}

	/**
	 * The flag drops before onCacheServiceLost and the sync; cacheService keeps its reference.
	 */
	public final void onServiceDisconnected(ComponentName componentname)
	{
		activity.cacheServiceBound = false;
		Audio121191.onCacheServiceLost(activity);
		Audio121191.syncPlaylistState();
	}

	CacheServiceConnectionThree(Audio121191 audio) {
		activity = audio;
	}
}
