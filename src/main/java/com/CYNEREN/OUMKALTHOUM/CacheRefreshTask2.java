/*
 * Walks the player's playlist in the background and brings cache-service entries in line with the
 * settings and with playback, returning true if it changed anything. Cached flags are cleared
 * unless caching is enabled and the player's isCached check passes. With a bound service it also
 * starts queued downloads, stops stale playing or streaming entries and sets the current item's
 * status. onPostExecute then refreshes the list adapter on the UI thread.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask2
extends AsyncTask {

    /**
     * Must be assigned before execute, because doInBackground reads it without a null check.
     */
    Audio121180 player;

    @Override
	protected final Object doInBackground(Object[] params) {
        // With no playlist or no cache service there is nothing to reconcile, so the result is
        // false and the adapter is left alone.
        if (player.playlist == null || player.audioCacheService == null) {
        	if (player.playlist != null) {
        		AudioCacheService service = player.audioCacheService;
        	}
        	return new Boolean(false);
        }
    	// Both settings are read once per run, so a change made during the loop takes effect on
    	// the next run.
    	boolean lockingEnabled = PlaybackSettings.isCacheEnabled();
        boolean downloadQueued = PlaybackSettings.isAutoCacheEnabled();
        if (player.audioService != null) {
        	// Is the service playing this playlist?
        	boolean playingPlaylist = player.playlist.isSamePlaylist(player.audioService.getPlaylist());
            // For a different playlist, items are compared with AudioItem.empty(); the
            // current-item block below is skipped anyway, because playingPlaylist is false.
            AudioItem currItem = playingPlaylist ? player.audioService.getCurrentItem() : AudioItem.empty();
            int size = player.playlist.size();
            boolean refreshNeeded = false;

            for (int i = 0; i < size && !isCancelled(); i++) {
            	AudioItem item = player.playlist.getItem(i);
            	if (item != null) {
            		String key = item.getUri();
                    boolean isCurrent = item.isSameAs(currItem);
                    // If the item is cached
                    // and not supposed to be
                    if (player.audioCacheService.hasItem(key)) {
                    	CacheItem cacheItem = player.audioCacheService.getItem(key);
                    	if (cacheItem.isCached()) {
                    		// remove it from the cache
                    		// and mark it changed
                    		if (lockingEnabled && Audio121180.isCached(player, key) ) {  }
                    		else {
                    			player.audioCacheService.setCached(key, false);
                    			refreshNeeded = true ;
                    		}
                    	}
                    	CacheState cacheState = cacheItem.getState();
                    	// With auto-cache on, a queued cacheable item that is not an asset starts
                    	// downloading.
                    	if (downloadQueued &&  cacheState == CacheState.QUEUED ) {
                    		if ( item.isCacheable() && !item.isAsset()) {
                    				player.audioCacheService.startDownload(item.getUri(), false, false);
                    		}
                    	} else if ( (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && ( !playingPlaylist || !isCurrent )) {
                    		player.audioCacheService.setStatus(key, CacheState.STOPPED);
                        		refreshNeeded = true;
                    	}
                    }
                    // Runs even for items with no cache entry; if the service is neither playing
                    // nor paused, the status is left unchanged.
                    if (playingPlaylist && isCurrent) {
                    	if (player.audioService.isPlaying()) {
                    		if (player.audioService.isStreaming()) {
                    			player.audioCacheService.setStatus(key, CacheState.STREAMING);
                        		refreshNeeded = true;
                        	} else {
                        		player.audioCacheService.setStatus(key, CacheState.PLAYING);
                        		refreshNeeded = true;
                        	}
                    	} else if (player.audioService.isPaused()) {
                    		player.audioCacheService.setStatus(key, CacheState.PAUSED);
                    		refreshNeeded = true;
                    	}
                    }

                }
            }

            return new Boolean(refreshNeeded);
        } else {
    		// Without a playback service only the cached flags are reconciled; statuses and
    		// downloads are left untouched.
    		boolean removed = false;
    		int i = player.playlist.size();
            for (int j = 0; j < i && ! isCancelled(); ++j) {
            	AudioItem item;
                if ((item = player.playlist.getItem(j)) == null) continue;
                String key = item.getUri();
                if (player.audioCacheService.hasItem(key)) {
                	CacheItem cacheItem = player.audioCacheService.getItem(key);
                	if (cacheItem.isCached()) {
                		if (lockingEnabled && Audio121180.isCached(player, key) ) {  }
                    		else {
                        		player.audioCacheService.setCached(key, false);
                        		removed = true;
                    			}
                		}
                }
            }
            return new Boolean(removed);
        }
    }

    @Override
    protected final void onCancelled() {
    }


    @Override
    protected final void onPostExecute(Object result) {
    	// Every return path of doInBackground yields a Boolean, so this unboxing never meets null.
    	Boolean changed = (Boolean)result;
        if (!isCancelled() && changed.booleanValue()) {
            BaseAdapter listAdapter = (BaseAdapter)player.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }
}
