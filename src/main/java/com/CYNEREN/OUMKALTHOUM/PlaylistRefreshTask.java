/*
 * Walks the activity's playlist on a background thread, reconciling each item's cache record with
 * the cache service and, when a player service is bound, with what the player is doing. It returns
 * whether any record changed, and a true result makes the list adapter redraw on the UI thread.
 * The audio field must be assigned before execute, since doInBackground reads it with no null
 * check. Both loops test isCancelled per item so a cancel stops the walk early.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaylistRefreshTask extends AsyncTask<Object, Void, Boolean> {
	Audio121191 audio;
	
    @Override
    protected final Boolean doInBackground(Object[] args) {
        boolean changed = false;
        
        // Without both a playlist and a cache service nothing is touched and false is returned, so
        // no redraw follows.
        if (audio.playlist != null
            && audio.cacheService != null) {
        	// Both settings are read once per run so every item in the walk is judged by the same
        	// values.
        	boolean keepCached = PlaybackSettings.isKeepCachedEnabled();
        	
        	boolean prefetch = PlaybackSettings.isPrefetchEnabled();
        	
            if (audio.audioService != null) {
	            // Player mode
	            
            	boolean inPlaylist = audio.playlist.isSameAs(audio.audioService.getPlaylist());
    			// When the player works from another playlist an empty item stands in for its
    			// current one; the checks below also require inPlaylist before treating an entry
    			// as the player's.
    			AudioItem item = inPlaylist ? audio.audioService.getCurrentItem() : AudioItem.empty();
	            
	            int count = audio.playlist.size();
	            
	            for (int i = 0; i < count; i++) {
	            	if (this.isCancelled()) {
	            		break;
	            	}
	            	
	            	AudioItem thisItem =  audio.playlist.getItem(i);
	            	
	            	if (thisItem != null) {
	                    String id = thisItem.getId();
	                    boolean itemIsPlayerItem = thisItem.isSameItem(item);
	                    
	                    // Clear the cached flag of stale items, unless they are currently in use
	                    if (audio.cacheService.hasItem(id)) {
		                    CacheItem cacheItem = audio.cacheService.getItem(id);
		                    // A stale record loses its cached flag unless keepCached is on and the
		                    // item is in use; stale with keepCached off loses it, stale with
		                    // keepCached on and in use keeps it.
		                    if (cacheItem.isStale()
		                        && !(keepCached
		                        && Audio121191.isItemInUse(audio, id))) {
	                            audio.cacheService.setCached(id, false);
	                            changed = true;
		                    }

		                    TrackState cacheState = cacheItem.getState();
		                    // With prefetch on, a QUEUED item that is prefetchable and not fully
		                    // downloaded starts a download; this branch never sets changed, so it
		                    // alone causes no redraw.
		                    if (prefetch
		                        && cacheState == TrackState.QUEUED) {
		                        if (thisItem.isPrefetchable()
		                            && thisItem.getDownloadInfo().isComplete() == false) {
		                            // Prefetch the queued item
		                            audio.cacheService.startDownload(thisItem.getId(), false, false);
		                        }
		                    } else if ((cacheState == TrackState.PLAYING
		                        || cacheState == TrackState.STREAMING)
		                        && (inPlaylist == false
		                        || itemIsPlayerItem == false)) {
		                        // Not playing this item: change state back to STOPPED
		                        audio.cacheService.setStatus(id, TrackState.STOPPED);
		                        changed = true;
		                    }
	                    }
	                    
	                    // If this is the item that the player is currently working with,
	                    // ensure that its state is updated appropriately
	                    if (inPlaylist && itemIsPlayerItem) {
		                    // Streaming is checked before playing, paused only when not playing; a
		                    // stopped player leaves the record as it is.
		                    if (audio.audioService.isPlaying()) {
		                        if (audio.audioService.isStreaming()) {
		                            // Mark as streaming
		                            audio.cacheService.setStatus(id, TrackState.STREAMING);
		                            changed = true;
		                        } else {
		                            // Mark as playing
		                            audio.cacheService.setStatus(id, TrackState.PLAYING);
		                            changed = true;
		                        }
		                    } else if (audio.audioService.isPaused()) {
		                        // Mark as paused
		                        audio.cacheService.setStatus(id, TrackState.PAUSED);
		                        changed = true;
		                    }
	                    }
	            	}
	            }
            } else {
            	
                // With no player service only stale cached flags are cleared; track states and
                // prefetch are left alone.
                int count = audio.playlist.size();
                for (int i = 0; i < count; i++) {
                	if (this.isCancelled()) {
	            		break;
	            	}
                	
        			AudioItem item = audio.playlist.getItem(i);
        			if (item != null) {
	        			String id = item.getId();
	                    if (audio.cacheService.hasItem(id)) {
		        			CacheItem cacheItem = audio.cacheService.getItem(id);
		                    // Clear the cached flag of stale items, unless they are currently in use
		                    if (cacheItem.isStale()
		                        && !(keepCached
		                        && Audio121191.isItemInUse(audio, id))) {
		                        audio.cacheService.setCached(id, false);
		                        changed = true;
		                    }
	                    }
        			}
                }
            }
        }
        
        // Boxed for the AsyncTask Boolean result type; false means no record was touched.
        return new Boolean(changed);
    }

    /**
     * Nothing is undone on cancel; records already changed stay changed and no redraw is
     * requested.
     */
    @Override
    protected final void onCancelled() {
    }
    
    @Override
    protected final void onPostExecute(Boolean result) {
    	Boolean xaxaxa = (Boolean) result;
    	boolean repaint = xaxaxa.booleanValue();
    	
        if (this.isCancelled() == false
        	&& repaint) {
        	// Repaint playlist if anything changed
        	BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
        	
        	if (adapter != null) {
        		adapter.notifyDataSetChanged();
        	}
        }
    }
}
