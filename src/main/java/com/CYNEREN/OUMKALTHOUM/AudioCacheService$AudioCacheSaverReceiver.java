package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles AudioCacheSaver results. SAVED, CANCELLED and ERROR all clear the save state and then
 * start the load queued by switchCache, so the switch goes ahead even when the save fails.
 */
public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver
    {
        final AudioCacheService service;

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if("com.CYNEREN.OUMKALTHOUM.AudioCacheSaver.broadcast.SAVED".equals(action))
            {
                String file = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.FILENAME");
                if(file != null && file.equals(service.savingFile))
                {
                    service.broadcastSaved(file);
                    service.saving = false;
                    service.savingFile = "";
                    if(service.pendingFile != null && service.pendingFile.length() > 0)
                    {
                        // loadCache clears pendingFile itself when it starts the load. Clearing it
                        // again also drops a name that loadCache refused, for example one already
                        // loading.
                        service.loadCache(service.pendingFile);
                        service.pendingFile = "";
                    }
                }
            } else
            {
            if("com.CYNEREN.OUMKALTHOUM.AudioCacheSaver.broadcast.CANCELLED".equals(action))
            {
                String file = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.FILENAME");
                if(file != null && file.equals(service.savingFile))
                {
                    service.broadcastCancelled(file);
                    service.saving = false;
                    service.savingFile = "";
                    if(service.pendingFile != null && service.pendingFile.length() > 0)
                    {
                        service.loadCache(service.pendingFile);
                        service.pendingFile = "";
                    }
                }
            } else
            if("com.CYNEREN.OUMKALTHOUM.AudioCacheSaver.broadcast.ERROR".equals(action))
            {
                String file = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.FILENAME");
                if(file != null && file.equals(service.savingFile))
                {
                    // The error broadcast does not carry the name of the file that failed to save.
                    service.broadcastError();
                    service.saving = false;
                    service.savingFile = "";
                    if(service.pendingFile != null && service.pendingFile.length() > 0)
                    {
                        service.loadCache(service.pendingFile);
                        service.pendingFile = "";
                    }
                }
            }
            }
        }

        public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service)
        {
            this.service = service;
        }
    }
