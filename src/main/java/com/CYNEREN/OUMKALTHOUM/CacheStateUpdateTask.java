/*
 * Keeps cache entries in the cache service consistent with the activity's playlist and playback
 * state, working on a background thread. For each playlist item known to the cache service, it may
 * clear the cached flag depending on the caching settings and isNewHtml, start a download for
 * queued items, and demote PLAYING or STREAMING entries that aren't really playing to STOPPED.
 * When the playback service is bound and playing this playlist, the current item's entry gets the
 * live state. The Boolean result tells onPostExecute whether to notify the list adapter.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Updates the cache state of the items in the activity's playlist in the background and
 * refreshes the list when anything changed.
 */
final class CacheStateUpdateTask extends AsyncTask {
        
        /**
         * Read without a null check in doInBackground, so it has to be set before the task is
         * executed.
         */
        Audio121172 activity;
        
        /**
         * Cancelling needs no undo: entries changed before the cancel stay changed, and AsyncTask
         * skips onPostExecute after a cancel.
         */
        @Override
        protected final void onCancelled() {
                // do nothing
        }
        
        @Override
        protected final Object doInBackground(Object[] params) {
                // Becomes true only when some entry is written, and this decides whether the list
                // is redrawn.
                boolean needsRefresh = false;
                AudioCacheService cacheService = this.activity.audioCacheService;
                // With a missing playlist or cache service the task changes nothing and reports
                // false.
                if (this.activity.playlist == null || cacheService == null) {
                        return new Boolean(needsRefresh);
                }
                // Settings are sampled once per run rather than for each item.
                boolean checkForNewHtml = PlaybackSettings.isCacheEnabled();
                boolean adjacent = PlaybackSettings.isAutoCacheEnabled();
                // check each track so its cache state can be updated
                AudioService audioService = this.activity.audioService;
                AudioItem playingItem = null;
                Playlist servicePlaylist = null;
                boolean isItemCurrent = false;
                // The service is read into a local once, so the rest of this run uses the same
                // reference even if the field changes meanwhile.
                if (audioService != null) {
                        // get current item, but only while playback service is connected 
                        servicePlaylist = audioService.getPlaylist();
                        // If the service is playing a different playlist, the empty item is used
                        // for comparison, and isItemCurrent stays false so no entry is marked as
                        // playing.
                        isItemCurrent = this.activity.playlist.isSamePlaylist(servicePlaylist);
                        if (isItemCurrent) {
                                playingItem = audioService.getCurrentItem();
                        } else {
                                playingItem = AudioItem.empty();
                        }
                        // The loop bound is fixed at the start, and getItem results that are null
                        // are skipped.
                        int trackNumber = this.activity.playlist.size();
                        for (int i = 0; i < trackNumber; i++) {
                                // Lets a cancel end the walk between items.
                                if (this.isCancelled()) {
                                        break;
                                }
                                AudioItem item = this.activity.playlist.getItem(i);
                                if (item != null) {
                                        String location = item.getUri();
                                        boolean isMatch = item.isSameAs(playingItem);
                                        // Only items held by the cache service go through the
                                        // cached-flag and state checks, while the live-state
                                        // update below applies regardless.
                                        if (cacheService.hasItem(location)) {
                                                CacheItem itemsCached = cacheService.getItem(
                                                        location);
                                                // Example: with caching disabled, a cached item is
                                                // always cleared; with caching enabled, it is
                                                // cleared only if isNewHtml(location) is false.
                                                boolean itemResolved = itemsCached.isCached();
                                                // check whether item resolution should be called off
                                                if (itemResolved
                                                        && (!checkForNewHtml
                                                                || !this.activity
                                                                        .isNewHtml(location))) {
                                                        cacheService.setCached(location, false);
                                                        needsRefresh = true;
                                                }
                                                // now check the cache state and update it as needed
                                                CacheState state = itemsCached.getState();
                                                // Downloads for queued items start only with auto
                                                // caching on, and only for cacheable items that
                                                // aren't assets. Starting a download doesn't mark
                                                // the list for a redraw.
                                                if (adjacent && state == CacheState.QUEUED) {
                                                        if (item.isCacheable() && !item.isAsset()) {
                                                                cacheService.startDownload(item.getUri(), false,
                                                                        false);
                                                        }
                                                } else if (state == CacheState.PLAYING
                                                        || state == CacheState.STREAMING) {
                                                        // reset the state to stopped unless this
                                                        // item is really playing
                                                        if (!isItemCurrent || !isMatch) {
                                                                // An entry left as PLAYING or STREAMING for an item
                                                                // that isn't the current one, or while another
                                                                // playlist is active, is put back to STOPPED.
                                                                cacheService.setStatus(location,
                                                                        CacheState.STOPPED);
                                                                needsRefresh = true;
                                                        }
                                                }
                                        }
                                        // if this is currently playing, take its state from the service
                                        if (isItemCurrent && isMatch) {
                                                // Streaming wins over plain playing, and paused is
                                                // checked only when not playing. needsRefresh is set
                                                // each time one of these applies, even if the stored
                                                // state already matched.
                                                if (audioService.isPlaying()) {
                                                        if (audioService.isStreaming()) {
                                                                cacheService.setStatus(location,
                                                                        CacheState.STREAMING);
                                                                needsRefresh = true;
                                                        } else {
                                                                cacheService.setStatus(location,
                                                                        CacheState.PLAYING);
                                                                needsRefresh = true;
                                                        }
                                                } else if (audioService.isPaused()) {
                                                        cacheService.setStatus(location,
                                                                CacheState.PAUSED);
                                                        needsRefresh = true;
                                                }
                                        }
                                }
                        }
                } else /* the audio service isn't connected */ {
                        // only the item resolution can be checked without the audio service
                        int trackNumber = this.activity.playlist.size();
                        // This path runs when the audio service is null, so only the cached flag
                        // can be corrected and no state is touched.
                        for (int i = 0; i < trackNumber; i++) {
                                if (this.isCancelled()) {
                                        break;
                                }
                                AudioItem item = this.activity.playlist.getItem(i);
                                if (item != null) {
                                        String location = item.getUri();
                                        if (cacheService.hasItem(location)) {
                                                CacheItem itemsCached = cacheService.getItem(
                                                                location);
                                                boolean itemResolved = itemsCached.isCached();
                                                // check whether item resolution should be called
                                                // off
                                                if (itemResolved
                                                        && (!checkForNewHtml
                                                                || !this.activity
                                                                        .isNewHtml(location))) {
                                                        cacheService.setCached(location, false);
                                                        needsRefresh = true;
                                                }
                                        }
                                }
                        }
                }
                // The flag is boxed because the raw AsyncTask passes results as Object.
                return new Boolean(needsRefresh);
        }
        
        @Override
        protected final void onPostExecute(Object result) {
                // The cast matches the Boolean that doInBackground returns on every path.
                Boolean needsRefreshObj = (Boolean)result;
                // A task cancelled after finishing its work also skips the redraw.
                if (!this.isCancelled() && needsRefreshObj.booleanValue()) {
                        // refresh list view now that all check marks are correct
                        BaseAdapter listAdapter = (BaseAdapter)this.activity
                                .getListAdapter();
                        if (listAdapter != null) {
                                // The adapter cast requires the activity's list adapter to be a
                                // BaseAdapter.
                                listAdapter.notifyDataSetChanged();
                        }
                }
        }
        
}
