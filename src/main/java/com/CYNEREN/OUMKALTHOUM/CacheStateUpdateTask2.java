/*
 * Off the UI thread, walks the activity's playlist, keyed by item URI, and brings each cache
 * service entry in line with the settings and the playback service's state. It returns whether
 * anything was touched, and onPostExecute notifies the list adapter only then. The audio field
 * must be set before execute, and the task relies on playlist, audioCacheService and audioService
 * from the service connections. Cancellation stops the loop between items and suppresses the
 * refresh.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/** Updates cache state in list items without forcing a full list rebind. */
final class CacheStateUpdateTask2 extends AsyncTask<Void, Void, Boolean> {
        /** Owning Audio121141 instance. */
        Audio121141 audio;

        @Override
        protected Boolean doInBackground(Void... params) {
            // With no playlist or no cache service, false is returned and the list is not
            // refreshed.
            if (audio.playlist == null || audio.audioCacheService == null) {
                return audio.playlist != null ? false : false;
            }

            // Both settings are read once at the start, so toggling them mid-run affects only
            // later runs.
            boolean isSmartCaching = PlaybackSettings.isCacheEnabled();
            boolean isAutoDelete = PlaybackSettings.isAutoCacheEnabled();

            boolean foundItemsToDelete = false;
            if (audio.audioService == null) {
                // Without the playback service only unprotected cache flags are cleared
                int itemCount = audio.playlist.size();
                // A cancelled task stops between items and may return having processed only the
                // first few.
                for (int i = 0; i < itemCount && !isCancelled(); i++) {
                    AudioItem item = audio.playlist.getItem(i);
                    if (item == null) {
                        continue;
                    }
                    String itemId = item.getUri();
                    // Only entries the cache service holds and flags as cached are cleared. When
                    // caching is enabled, items for which the activity's isCached returns true
                    // keep their flag.
                    if (audio.audioCacheService.hasItem(itemId)
                            && audio.audioCacheService.getItem(itemId).isCached()
                            && !(isSmartCaching && this.audio.isCached(itemId))) {
                        audio.audioCacheService.setCached(itemId, false);
                        foundItemsToDelete = true;
                    }
                }
                return foundItemsToDelete;
            }

            // Whether the service plays this same playlist
            boolean hasServiceTracks = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
            // Empty sentinel when the service plays another playlist
            AudioItem currentServiceTrack = hasServiceTracks ? audio.audioService.getCurrentItem() : AudioItem.empty();

            // Same pass with the service bound, also handling queued downloads, stale play states
            // and the live state of the current track.
            int itemCount = audio.playlist.size();
            for (int i = 0; i < itemCount && !isCancelled(); i++) {
                AudioItem item = audio.playlist.getItem(i);
                if (item == null) {
                    continue;
                }
                String itemId = item.getUri();
                boolean isActiveItem = item.isSameAs(currentServiceTrack);

                if (audio.audioCacheService.hasItem(itemId)) {
                    CacheItem cacheItem = audio.audioCacheService.getItem(itemId);
                    if (cacheItem.isCached()) {
                        if (isSmartCaching && this.audio.isCached(itemId)) {
                            // Protected item, keep its cache flag
                        } else {
                            audio.audioCacheService.setCached(itemId, false);
                            foundItemsToDelete = true;
                        }
                    }

                    // With auto-cache on, a QUEUED entry starts a download only if the item is
                    // cacheable and the cache service does not already report its URI cached.
                    // Starting it does not set the returned flag.
                    CacheState persistedState = cacheItem.getState();
                    if (isAutoDelete && persistedState == CacheState.QUEUED) {
                        boolean needsPrecache = item.isCacheable() && !audio.audioCacheService.isCached(item.getUri());
                        if (needsPrecache) {
                            audio.audioCacheService.startDownload(item.getUri(), false, false);
                        }
                    } else if (persistedState == CacheState.PLAYING
                            || persistedState == CacheState.STREAMING) {
                        // PLAYING or STREAMING is reset to STOPPED for every item except the
                        // service's current track in this same playlist.
                        if (!hasServiceTracks || !isActiveItem) {
                            audio.audioCacheService.setStatus(itemId,
                                    CacheState.STOPPED);
                            foundItemsToDelete = true;
                        }
                    }
                }
                // Compute display state for active track
                if (hasServiceTracks && isActiveItem) {
                    // The current track's status is rewritten from the service on every run,
                    // whether or not the cache service holds the item. Playing or paused sets the
                    // flag, so the list is refreshed each time.
                    if (audio.audioService.isPlaying()) {
                        if (audio.audioService.isStreaming()) {
                            audio.audioCacheService.setStatus(itemId,
                                    CacheState.STREAMING);
                        } else {
                            audio.audioCacheService.setStatus(itemId,
                                    CacheState.PLAYING);
                        }
                        foundItemsToDelete = true;
                    } else if (audio.audioService.isPaused()) {
                        audio.audioCacheService.setStatus(itemId,
                                CacheState.PAUSED);
                        foundItemsToDelete = true;
                    }
                }
            }
            return foundItemsToDelete;
        }

        @Override
        protected void onCancelled() {
        }

        /**
         * This runs on the UI thread after doInBackground. changed cannot be null, since every
         * return path yields a boolean.
         */
        @Override protected void onPostExecute(Boolean changed) {
            if (isCancelled()) {
                return;
            }
            if (changed) {
                // Refresh list to show updated cache state
                BaseAdapter a = (BaseAdapter) audio.getListAdapter();
                // The adapter is cast to BaseAdapter, and a null adapter skips the refresh.
                if (a != null) a.notifyDataSetChanged();
            }
        }
    }
