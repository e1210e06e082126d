package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies AudioCacheLoader results. A broadcast whose filename is not loadingFile is stale and is
 * dropped.
 */
public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver
    {
        final AudioCacheService service;

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if("com.CYNEREN.OUMKALTHOUM.AudioCacheLoader.broadcast.LOADED".equals(action))
            {
                String file = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.FILENAME");
                if(file != null && file.equals(service.loadingFile))
                {
                    service.loadedFile = file;
                    // The whole cache is replaced by the loaded map. The cast requires the extra
                    // to be an AudioCacheMap.
                    service.cache = (AudioCacheMap)intent.getParcelableExtra("com.CYNEREN.OUMKALTHOUM.extra.AUDIO_CACHE");
                    if(file.equals(service.pendingFile))
                        service.pendingFile = "";
                    // The new map gets its listener before LOADED goes out.
                    service.cache.setListener(new CacheChangeListener(service));
                    service.broadcastLoaded(file);
                    service.loading = false;
                    service.loadingFile = "";
                }
            } else
            {
            if("com.CYNEREN.OUMKALTHOUM.AudioCacheLoader.broadcast.CANCELLED".equals(action))
            {
                String file = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.FILENAME");
                if(file != null && file.equals(service.loadingFile))
                {
                    service.broadcastCancelled(file);
                    service.loading = false;
                    service.loadingFile = "";
                }
            } else
            if("com.CYNEREN.OUMKALTHOUM.AudioCacheLoader.broadcast.ERROR".equals(action))
            {
                String file = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.FILENAME");
                if(file != null && file.equals(service.loadingFile))
                {
                    // This error broadcast carries an empty FILE extra.
                    service.broadcastError();
                    service.loading = false;
                    service.loadingFile = "";
                }
            }
            }
        }

        public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service)
        {
            this.service = service;
        }
    }
