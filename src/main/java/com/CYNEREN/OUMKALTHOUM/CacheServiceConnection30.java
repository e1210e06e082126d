package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection30 implements ServiceConnection {
	final Audio121172 activity;

	CacheServiceConnection30(Audio121172 audio121172) {
		this.activity = audio121172;
	}

	@Override
	public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
		this.activity.audioCacheService = (AudioCacheService) ((ServiceBinder) ibinder).getService();
		this.activity.playerReady = true;
		// The cache is loaded from "Audio121172_cache.dat" as soon as the service connects.
		this.activity.audioCacheService.switchCache("Audio121172_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentname) {
		// The bound flag is cleared, and audioCacheService stays assigned.
		this.activity.playerReady = false;
	}
}
