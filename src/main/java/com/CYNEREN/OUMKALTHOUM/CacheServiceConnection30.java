package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection30 implements ServiceConnection {
	final Audio121154 activity;

	CacheServiceConnection30(Audio121154 audio121154) {
		this.activity = audio121154;
	}

	@Override
	public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
		this.activity.cacheService = (AudioCacheService) ((ServiceBinder) ibinder).getService();
		this.activity.cacheBound = true;
		// The cache is loaded from "Audio121154_cache.dat" as soon as the service connects.
		this.activity.cacheService.loadCache("Audio121154_cache.dat");
		Audio121154.access$4800();
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentname) {
		// The bound flag is cleared before access$7800 runs, and cacheService stays assigned.
		this.activity.cacheBound = false;
		Audio121154.access$7800(this.activity);
		Audio121154.access$4800();
	}
}
