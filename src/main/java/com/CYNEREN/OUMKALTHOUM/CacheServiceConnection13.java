package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection13 implements ServiceConnection {
	final Audio121192 audio;
	
	CacheServiceConnection13(Audio121192 audio) {
		this.audio = audio;
	}
	
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // This is called when the connection with the service has been
        // established, giving us the object we can use to
        // interact with the service.
        audio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        audio.cacheServiceBound = true;
        
        // Switches the cache service to this screen's own cache file; cache lookups made after
        // this point use that file.
        audio.cacheService.switchCache("Audio121192_cache.dat");
        
        Audio121192.getCurrentPlaylistId();
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // This is called when the connection with the service has been
        // unexpectedly disconnected -- that is, its process crashed.
        audio.cacheServiceBound = false;
        Audio121192.clearCacheConnection(audio);
        
        Audio121192.getCurrentPlaylistId();
    }
}
