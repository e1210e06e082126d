/*
 * Tracks the activity's binding to AudioCacheService. On connect it stores the service and sets
 * serviceBound; on disconnect it undoes both.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection10 implements ServiceConnection
{
    final Audio121185 audio;
    
    CacheServiceConnection10(Audio121185 audio1)
    {
        this.audio = audio1;
    }
    
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        audio.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        audio.serviceBound = true;
        // The cache file is chosen right after the reference is stored, so later calls through
        // audio.cacheService act on that file.
        audio.cacheService.switchCache("Audio121185_cache.dat");
    }
    
    public final void onServiceDisconnected(ComponentName componentname)
    {
        audio.serviceBound = false;
        audio.cacheService = null;
    }
}
