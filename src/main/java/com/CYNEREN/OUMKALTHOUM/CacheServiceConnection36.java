/*
 * Binds the activity to the cache service. On connect it casts the binder to get the service,
 * marks it ready and switches it to the activity's cache file. On disconnect it clears the ready
 * flag and the saved playlist.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection36
    implements ServiceConnection
{

    CacheServiceConnection36(Audio121165 audio121165)
    {
        audio = audio121165;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        audio.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        audio.serviceReady = true;
        // switchCache is called through the field set just above, so the assignment must come
        // first.
        audio.cacheService.switchCache("Audio121165_cache.dat");
        Audio121165.isCacheLoggingEnabled();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        // The ready flag is cleared before the pending playlist loader is dropped.
        audio.serviceReady = false;
        Audio121165.clearSavedPlaylist(audio);
        Audio121165.isCacheLoggingEnabled();
    }

    final Audio121165 audio;
}
