package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Mirrors FileDownloader progress into cache statuses and rebroadcasts it under AudioCache
 * actions. Uris missing from the cache are ignored.
 */
public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver
    {
        final AudioCacheService service;

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if("com.CYNEREN.OUMKALTHOUM.FileDownloader.broadcast.DOWNLOADING".equals(action))
            {
                String from_uri = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI");
                // The cache is not null-checked here. onDestroy unregisters this receiver before
                // it nulls the cache.
                if(from_uri != null && from_uri.length() > 0 && service.cache.hasItem(from_uri))
                {
                    String to_path = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.TO_PATH");
                    service.cache.setStatus(from_uri, CacheState.DOWNLOADING);
                    service.broadcastDownloading(from_uri, to_path);
                }
            }
            // This is a separate if rather than part of the else chain. An intent has only one
            // action, so at most one branch runs.
            if("com.CYNEREN.OUMKALTHOUM.FileDownloader.broadcast.DOWNLOADED".equals(action))
            {
                String from_uri = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI");
                if(from_uri != null && from_uri.length() > 0 && service.cache.hasItem(from_uri))
                {
                    String to_path = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.TO_PATH");
                    // The item is marked cached before its status becomes DOWNLOADED.
                    service.cache.setCached(from_uri, true);
                    service.cache.setStatus(from_uri, CacheState.DOWNLOADED);
                    boolean playWhenFinished = intent.getBooleanExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", false);
                    service.broadcastDownloaded(from_uri, to_path, playWhenFinished);
                }
            } else
            {
            if("com.CYNEREN.OUMKALTHOUM.FileDownloader.broadcast.CANCELLED".equals(action))
            {
                String from_uri = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI");
                // A cancellation only updates the status; no AudioCache broadcast is sent.
                if(from_uri != null && from_uri.length() > 0 && service.cache.hasItem(from_uri))
                    service.cache.setStatus(from_uri, CacheState.CANCELLED);
            } else
            if("com.CYNEREN.OUMKALTHOUM.FileDownloader.broadcast.ERROR".equals(action))
            {
                String from_uri = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI");
                if(from_uri != null && from_uri.length() > 0 && service.cache.hasItem(from_uri))
                {
                    service.cache.setStatus(from_uri, CacheState.ERROR);
                    String errorMessage = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.ERROR_MESSAGE");
                    // The downloader's error message is sent in the FILE extra of the ERROR
                    // broadcast. Without a message, FILE is empty.
                    if(errorMessage != null && errorMessage.length() > 0)
                        service.broadcastErrorFile(errorMessage);
                    else
                        service.broadcastError();
                }
            }
            }
            return;
        }

        public AudioCacheService$FileDownloaderReceiver(AudioCacheService service)
        {
            this.service = service;
        }
    }
