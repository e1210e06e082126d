/*
 * Background pass over Audio121114's playlist that brings cache entries in line with the settings
 * and the playback service. doInBackground walks the items the cache service knows, clearing
 * disallowed cached flags, starting queued downloads and stopping stale play states, then writes
 * the live status of the service's current track; it returns whether any entry changed.
 * onPostExecute then refreshes the list adapter on the UI thread.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask10 extends AsyncTask<Object, Void, Boolean> {
    
    /**
     * Must be set before execute(); nothing here assigns it and doInBackground uses it without a
     * null check.
     */
    Audio121114 mActivity;
    
    @Override
    protected final Boolean doInBackground(Object ... params) {
        // Drops cached tracks that may no longer be kept and syncs the cache state of the current track
        
        boolean changed = false;
        
        // No playlist or no cache service: the task reports false.
        if (mActivity.playlist != null && mActivity.cacheService != null) {
            boolean cacheEnabled = PlaybackSettings.isCacheEnabled();
            boolean queueEnabled = PlaybackSettings.isAutoCacheEnabled();
            
            if (mActivity.audioService != null) {
                boolean currentPlaylist = mActivity.playlist.isSamePlaylist(mActivity.audioService.getPlaylist());
                // With a different playlist the current item falls back to AudioItem.empty();
                // currentTrack is only used together with currentPlaylist.
                AudioItem currentItem = currentPlaylist ? mActivity.audioService.getCurrentItem() :
                    AudioItem.empty();

                // The size is read once and isCancelled is checked before each item, so cancel()
                // ends the pass between items.
                for (int i = 0, count = mActivity.playlist.size(); i < count && !isCancelled(); i++) {
                    AudioItem item = mActivity.playlist.getItem(i);
                    
                    if (item != null) {
                        String id = item.getUri();
                        boolean currentTrack = item.isSameAs(currentItem);
                        
                        if (mActivity.cacheService.hasItem(id)) {
                            CacheItem cacheItem = mActivity.cacheService.getItem(id);
                            
                            // Example: caching off in settings, or mActivity.isCached(id) false,
                            // clears the flag of a cached entry and marks a change.
                            if (cacheItem.isCached() && (!cacheEnabled || !mActivity.isCached(id))) {
                                mActivity.cacheService.setCached(id, false);
                                changed = true;
                            }
                            
                            CacheState state = cacheItem.getState();
                            
                            // Starting a queued download does not count as a change; uncacheable
                            // items and assets stay queued.
                            if (queueEnabled && state == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.isAsset()) {
                                    mActivity.cacheService.startDownload(item.getUri(), false, false);
                                }
                            } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                // A PLAYING or STREAMING state left on any other track is reset to
                                // STOPPED.
                                if (!currentPlaylist || !currentTrack) {
                                    mActivity.cacheService.setStatus(id, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }

                        // Status is written even when unchanged, so a playing or paused current
                        // track makes each run report a change.
                        if (currentPlaylist && currentTrack) {
                            if (mActivity.audioService.isPlaying()) {
                                if (mActivity.audioService.isStreaming()) {
                                    mActivity.cacheService.setStatus(id, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    mActivity.cacheService.setStatus(id, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (mActivity.audioService.isPaused()) {
                                mActivity.cacheService.setStatus(id, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // Without a playback service only the cached-flag cleanup runs.
                for (int i = 0, count = mActivity.playlist.size(); i < count && !isCancelled(); i++) {
                    AudioItem item = mActivity.playlist.getItem(i);
                    
                    if (item != null) {
                        String id = item.getUri();
                        
                        if (mActivity.cacheService.hasItem(id)) {
                            CacheItem cacheItem = mActivity.cacheService.getItem(id);
                            
                            if (cacheItem.isCached() && (!cacheEnabled || !mActivity.isCached(id))) {
                                mActivity.cacheService.setCached(id, false);
                                changed = true;
                            }
                        }
                    }
                }
            }
        }
        
        return Boolean.valueOf(changed);
    }
    
    @Override
    protected final void onCancelled() {}
    
    @Override
    protected final void onPostExecute(Boolean result) {
        Boolean changed = result;
        
        // Cancelled tasks skip the refresh; the list adapter must be a BaseAdapter for the cast.
        if (isCancelled()) {
        } else if (changed.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) mActivity.getListAdapter();
            
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
