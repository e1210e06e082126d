/*
 * Brings the cache service's records for the player activity's playlist into line with the
 * player's state, away from the UI thread, then refreshes the list on the UI thread if anything
 * was written. Rows are keyed by getUri, and the playlists count as matching when isSamePlaylist
 * says so. With an audio service bound, the pass keeps a cached flag only where
 * Audio121124.isCached agrees, starts queued downloads, resets stale playing marks and stamps the
 * current item's state; without one, only the cached flags are checked.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Async syncer
 */
final class PlayerCacheSyncTask extends AsyncTask {

    /**
     * Must be assigned before execute, because doInBackground dereferences it at its first check.
     */
    Audio121124 activity;
	
    /**
     * Background work
     */
    @Override
	protected final Object doInBackground(Object[] unused) {
        
        // Becomes true on any setCached or setStatus call, even one that rewrites an unchanged
        // value.
        boolean changed = false;
        
        if (activity.playlist != null && activity.cacheService != null) {
            boolean useCache = PlaybackSettings.isCacheEnabled();
            boolean autoCache = PlaybackSettings.isAutoCacheEnabled();
            
            if (activity.audioService != null) {
                // The service's current item is matched against these rows only when both sides
                // hold the same playlist by isSamePlaylist.
                boolean pMatch = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                AudioItem cItem;
                if (pMatch) {
                    cItem = activity.audioService.getCurrentItem();
                } else {
                    // With another playlist playing, AudioItem.empty() takes the current item's
                    // place; isCur is acted on only together with pMatch.
                    cItem = AudioItem.empty();
                }
                int size = activity.playlist.size();
                AudioItem item;
                String aUrl;
                boolean isCur;
                boolean needsCache;
                
                // The per-item cancel check lets a cancel end the pass early; onPostExecute then
                // skips the refresh.
                for (int i = 0; i < size; i++) {
                   
                    if (isCancelled()) {
                        break;
                    }
                    item = activity.playlist.getItem(i);
                	if (item != null) {
                        // The URI is the key for every cache call on this row.
                        aUrl = item.getUri();
                        isCur = item.isSameAs(cItem);
                        
                        if (activity.cacheService.hasItem(aUrl)) {
                            CacheItem cItemCache = activity.cacheService.getItem(aUrl);
                            if (cItemCache.isCached()) {
                                needsCache = false;
                                // A cached flag is kept only when caching is enabled and
                                // Audio121124.isCached confirms the URI; in every other case it is
                                // cleared.
                                if (useCache && Audio121124.isCached(activity, aUrl)) {
                                    needsCache = false;
                                } else {
                                    needsCache = true;
                                }
                                
                                if (needsCache) {
                                	activity.cacheService.setCached(aUrl, false);
                                    changed = true;
                                }
                            }
                            CacheState cState = cItemCache.getState();
                            // With auto-cache on, a queued entry starts downloading if the item is
                            // cacheable; no restriction check is made here.
                            if (autoCache && cState == CacheState.QUEUED) {
                                if (item.isCacheable()) {
                                	this.activity.cacheService.startDownload(item.getUri(), false, false);
                                }
                            } else {
                                // A PLAYING or STREAMING mark on any row other than the current
                                // item of the matching playlist is reset to STOPPED.
                                if (cState == CacheState.PLAYING || cState == CacheState.STREAMING) {
                                    needsCache = false;
                                    if (pMatch && isCur) {
                                        needsCache = false;
                                    } else {
                                        needsCache = true;
                                    }
                                    
                                    if (needsCache) {
                                    	activity.cacheService.setStatus(aUrl, CacheState.STOPPED);
                                        changed = true;
                                    }
                                }
                            }
                        }
                        
                        // Applies even when the cache has no record for this URI: playing and
                        // streaming gives STREAMING, playing otherwise gives PLAYING, paused gives
                        // PAUSED, and any other state writes nothing.
                        if (pMatch && isCur) {
                            if (this.activity.audioService.isPlaying()) {
                                if (this.activity.audioService.isStreaming()) {
                                	activity.cacheService.setStatus(aUrl, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                	activity.cacheService.setStatus(aUrl, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.activity.audioService.isPaused()) {
                                activity.cacheService.setStatus(aUrl, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // No audio service is bound, so only the cached-flag rule runs, with the same
                // outcome as above.
                int size = activity.playlist.size();
                AudioItem item;
                String aUrl;
                boolean needsCache;
                
                for (int i = 0; i < size; i++) {
                    if (isCancelled()) {
                        break;
                    }
                    
                    item = activity.playlist.getItem(i);
                	if (item != null) {
                        aUrl = item.getUri();
                        if (activity.cacheService.hasItem(aUrl) && this.activity.cacheService.getItem(aUrl).isCached()) {
                            needsCache = false;
                            if (useCache && Audio121124.isCached(activity, aUrl)) {
                                needsCache = false;
                            } else {
                                needsCache = true;
                            }
                            
                            if (needsCache) {
                            	activity.cacheService.setCached(aUrl, false);
                                changed = true;
                            }
                        }
                    }
                }
            }
        }
        
        // Boxed so that AsyncTask delivers it to onPostExecute.
        return new Boolean(changed);
    }
    
    /**
     * Handle completion
     */
    @Override
	protected final void onPostExecute(Object result) {
    	
        Boolean changed = (Boolean)result;
        // The result is never null, because doInBackground always returns a Boolean.
        if (!isCancelled() && changed.booleanValue()) {
            // No refresh happens if the list adapter is unset; any adapter that is not a
            // BaseAdapter makes this cast throw.
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
    
    /**
     * Handle cancellation
     */
    @Override
	protected final void onCancelled() {
        
    }
}
