/*
 * Runs off the main thread to bring the cache service's per-URI entries in line with the playlist.
 * When the playback service is bound, it also syncs them with what is playing. doInBackground
 * returns whether anything changed, and onPostExecute uses that result to refresh the list
 * adapter. The audio field must be set before execute, because both methods read it without a null
 * check.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask6 extends AsyncTask {
    /**
     * Assigned by the caller, not through a constructor.
     */
    Audio121188 audio;

    protected final void onCancelled() {
    }

    // Brings the cache entries of the playlist in line with the current playback state
    protected final Object doInBackground(Object[] params) {
        boolean changed;

        // With no playlist or no cache service there is nothing to reconcile, so the result is
        // false and no refresh follows.
        if (this.audio.playlist != null && this.audio.cacheService != null) {
            // Both settings are read once into locals, so the whole pass uses the same values.
            boolean keepActive = PlaybackSettings.isCacheEnabled();
            boolean autoCache = PlaybackSettings.isAutoCacheEnabled();

            // With no bound playback service, only the cached-flag rule runs (else branch), and
            // playback states are left alone.
            if (this.audio.audioService != null) {
                boolean samePlaylist = this.audio.playlist.isSamePlaylist(this.audio.audioService.getPlaylist());
                AudioItem currentItem;

                if (samePlaylist) {
                    currentItem = this.audio.audioService.getCurrentItem();
                } else {
                    currentItem = AudioItem.empty();
                }

                int count = this.audio.playlist.size();
                changed = false;
                // The cancel check is in the loop condition, so a cancelled task stops between
                // items. AsyncTask then calls onCancelled rather than onPostExecute, so the result
                // is dropped.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem audioItem = this.audio.playlist.getItem(i);

                    if (audioItem != null) {
                        // The item's URI is the key for every cache-service call.
                        String key = audioItem.getUri();
                        boolean isCurrent = audioItem.isSameAs(currentItem);

                        if (this.audio.cacheService.hasItem(key)) {
                            CacheItem cacheItem = this.audio.cacheService.getItem(key);

                            // The cached flag is cleared unless isCacheEnabled is on and the
                            // track is active.
                            if (cacheItem.isCached() && (!keepActive || !this.audio.isCached(key))) {
                                this.audio.cacheService.setCached(key, false);
                                changed = true;
                            }

                            CacheState cacheState = cacheItem.getState();

                            // A QUEUED entry starts a download only when auto-cache is on and the
                            // item is cacheable and not an asset. Starting a download does not set
                            // changed.
                            if (autoCache && cacheState == CacheState.QUEUED) {
                                if (audioItem.isCacheable() && !audioItem.isAsset()) {
                                    this.audio.cacheService.startDownload(audioItem.getUri(), false, false);
                                }
                            } else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
                                if (!samePlaylist || !isCurrent) {
                                    this.audio.cacheService.setStatus(key, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }

                        // This runs whether or not hasItem found the key, after the clearing
                        // above. When the service is neither playing nor paused, the status is
                        // left as it is.
                        if (samePlaylist && isCurrent) {
                            if (this.audio.audioService.isPlaying()) {
                                // isStreaming only decides between STREAMING and PLAYING while the
                                // service is playing.
                                if (this.audio.audioService.isStreaming()) {
                                    this.audio.cacheService.setStatus(key, CacheState.STREAMING);
                                } else {
                                    this.audio.cacheService.setStatus(key, CacheState.PLAYING);
                                }
                                // changed is set even if the status was already the same, so a
                                // playing current track always leads to a list refresh.
                                changed = true;
                            } else if (this.audio.audioService.isPaused()) {
                                this.audio.cacheService.setStatus(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // The same cached-flag rule as in the branch above, applied per item without a
                // playback service.
                int count = this.audio.playlist.size();
                changed = false;
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem audioItem = this.audio.playlist.getItem(i);

                    if (audioItem != null) {
                        String key = audioItem.getUri();
                        if (this.audio.cacheService.hasItem(key)) {
                            CacheItem cacheItem = this.audio.cacheService.getItem(key);
                            if (cacheItem.isCached() && (!keepActive || !this.audio.isCached(key))) {
                                this.audio.cacheService.setCached(key, false);
                                changed = true;
                            }
                        }
                    }
                }
            }
        } else {
            changed = false;
        }

        // Boxed because the AsyncTask is untyped; onPostExecute casts it back to Boolean.
        return Boolean.valueOf(changed);
    }

    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;

        // Only a run that was not cancelled and changed something notifies the adapter, so the
        // rows redraw with the new cache states.
        if (!isCancelled() && changed.booleanValue()) {
            // getListAdapter must return a BaseAdapter or the cast throws; a null adapter is
            // skipped.
            BaseAdapter listAdapter = (BaseAdapter) this.audio.getListAdapter();
            if (listAdapter != null) listAdapter.notifyDataSetChanged();
        }
    }
}
