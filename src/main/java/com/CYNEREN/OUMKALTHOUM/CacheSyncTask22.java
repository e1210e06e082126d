/*
 * Runs on a background thread to reconcile each playlist item's cache entry with the file on disk
 * and with the playback service, and reports whether any entry changed. Cached marks are cleared
 * when caching is off or the file is missing. With a service present, it also starts queued
 * downloads when auto-cache is on, stops PLAYING or STREAMING marks on items that are not current,
 * and writes the current item's playing, streaming or paused state. A true result makes
 * onPostExecute notify the list adapter unless the task was cancelled.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask22 extends AsyncTask {
    /**
     * The owning activity supplies the playlist, both services and the adapter; it is null until
     * assigned, and nothing below checks it.
     */
    Audio121176 audio;

    @Override
    protected final Object doInBackground(Object... params) {
    	int j;
    	boolean found;
    	boolean enableCache;
    	boolean cacheNetworkOnly;
    	boolean changed;

        // A missing playlist or cache service ends the run at once with false, so the list is not
        // refreshed.
        if (audio.playlist == null || audio.audioCacheService == null) {
            if (audio.playlist != null) {
                AudioCacheService service = audio.audioCacheService;
            }
            return Boolean.valueOf(false);
        }
        // Settings are sampled once per run; toggling them mid-pass only affects the next run.
        enableCache = PlaybackSettings.isCacheEnabled();
        cacheNetworkOnly = PlaybackSettings.isAutoCacheEnabled();
        changed = false;
        if (audio.audioService != null) {
            // If the service is on another playlist, found is false and currentItem is the empty
            // item, so no entry is treated as current and stale playing marks get STOPPED.
            found = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
            AudioItem currentItem = found ? audio.audioService.getCurrentItem() : AudioItem.empty();
            j = 0;
            int total = audio.playlist.size();
            // The cancel check sits in the loop condition, so cancellation takes effect between
            // items and leaves earlier cache writes in place.
            while (j < total && !isCancelled()) {
                AudioItem item = audio.playlist.getItem(j);
                if (item != null) {
                    String fileId = item.getUri();
                    boolean current = item.isSameAs(currentItem);
                    if (audio.audioCacheService.hasItem(fileId)) {
                        CacheItem cacheItem = audio.audioCacheService.getItem(fileId);
                        if (cacheItem.isCached()) {
                            // With caching disabled, every cached entry is marked uncached.
                            // Otherwise an entry is marked uncached only when its file is gone.
                            boolean existed = enableCache && audio.isCached(fileId);
                            if (!existed) {
                                audio.audioCacheService.setCached(fileId, false);
                                changed = true;
                            }
                        }
                        CacheState state = cacheItem.getState();
                        // With auto-cache on, a queued cacheable entry that is not an asset starts
                        // downloading, without setting changed. Otherwise a PLAYING or STREAMING
                        // entry that is not current is stopped.
                        if (cacheNetworkOnly && state == CacheState.QUEUED) {
                            if (item.isCacheable() && !item.isAsset()) {
                                audio.audioCacheService.startDownload(item.getUri(), false, false);
                            }
                        } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!found || !current)) {
                            audio.audioCacheService.setStatus(fileId, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                    // This step comes after the stop step, so for the current item the service's
                    // live state wins, whether or not the cache had an entry. A service that is
                    // neither playing nor paused leaves the state as it was.
                    if (found && current) {
                        if (audio.audioService.isPlaying()) {
                            if (audio.audioService.isStreaming()) {
                                audio.audioCacheService.setStatus(fileId, CacheState.STREAMING);
                                changed = true;
                            } else {
                                audio.audioCacheService.setStatus(fileId, CacheState.PLAYING);
                                changed = true;
                            }
                        } else if (audio.audioService.isPaused()) {
                            audio.audioCacheService.setStatus(fileId, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
                j++;
            }
        } else {
            // With no playback service bound, only stale cached marks are cleared; no status is
            // changed.
            j = 0;
            for (int cnt = audio.playlist.size(); j < cnt && !isCancelled(); j++) {
                AudioItem item = audio.playlist.getItem(j);
                if (item != null) {
                    String fileId = item.getUri();
                    if (audio.audioCacheService.hasItem(fileId)) {
                        CacheItem cacheItem = audio.audioCacheService.getItem(fileId);
                        if (cacheItem.isCached()) {
                            boolean existed = enableCache && audio.isCached(fileId);
                            if (!existed) {
                                audio.audioCacheService.setCached(fileId, false);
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
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        // The cast holds because doInBackground only returns Boolean values.
        Boolean changed = (Boolean) result;
        if (!isCancelled() && changed.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
