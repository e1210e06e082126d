/*
 * Brings the cache service's entries in line with the playlist on a background thread, then
 * refreshes the list if anything changed. For each playlist item the cache knows, it clears the
 * cached mark when caching is off or the file is gone. When a playback service exists, it also
 * starts queued downloads under auto-cache, stops stale playing or streaming marks and stamps the
 * current item's live state. doInBackground returns whether any entry changed, and onPostExecute
 * uses that result to notify the list adapter.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask2 extends AsyncTask {
    /**
     * No constructor sets this, so it stays null until assigned, and doInBackground dereferences
     * it without a check.
     */
    Audio121175 audio;

    @Override
    protected final Object doInBackground(Object... params) {
        // Without a playlist or a cache service there is nothing to reconcile, so the task reports
        // no change.
        if (audio.playlist == null || audio.cacheService == null) {
            if (audio.playlist != null) {
                AudioCacheService service = audio.cacheService;
            }
            return Boolean.valueOf(false);
        }
        // Both settings are read once per run, so a change made during the pass takes effect on
        // the next run.
        boolean enableCache = PlaybackSettings.isCacheEnabled();
        boolean cacheNetworkOnly = PlaybackSettings.isAutoCacheEnabled();
        boolean changed = false;
        int i;
        String fileId;
        boolean existed;
        CacheItem item;
        CacheState state;
        if (audio.service != null) {
            // When the service plays a different playlist, found is false and the empty item
            // stands in, so every later found && current test fails and any PLAYING or STREAMING
            // mark is stopped.
            boolean found = audio.playlist.isSamePlaylist(audio.service.getPlaylist());
            AudioItem currentItem = found ? audio.service.getCurrentItem() : AudioItem.empty();
            i = 0;
            int total = audio.playlist.size();
            // isCancelled is checked before each item, so a cancelled task stops between items;
            // any changes already written to the cache stay in place.
            while (i < total && !isCancelled()) {
                AudioItem item2 = audio.playlist.getItem(i);
                if (item2 != null) {
                    fileId = item2.getUri();
                    boolean current = item2.isSameAs(currentItem);
                    if (audio.cacheService.hasItem(fileId)) {
                        item = audio.cacheService.getItem(fileId);
                        if (item.isCached()) {
                            // With caching disabled, every cached entry is marked uncached.
                            // Otherwise an entry is marked uncached only when its file is gone.
                            existed = enableCache && audio.isCached(fileId);
                            if (!existed) {
                                audio.cacheService.setCached(fileId, false);
                                changed = true;
                            }
                        }
                        state = item.getState();
                        // With auto-cache on, a queued cacheable entry that is not an asset starts
                        // downloading, without setting changed. Otherwise a PLAYING or STREAMING
                        // entry that is not current is stopped.
                        if (cacheNetworkOnly && state == CacheState.QUEUED) {
                            if (item2.isCacheable() && !item2.isAsset()) {
                                audio.cacheService.startDownload(item2.getUri(), false, false);
                            }
                        } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!found || !current)) {
                            audio.cacheService.setStatus(fileId, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                    // The live service state is written after the stop step and overrides it for
                    // the current item. This also runs when the cache has no entry for the URI. If
                    // the service is neither playing nor paused, the item keeps its cached state.
                    if (found && current) {
                        if (audio.service.isPlaying()) {
                            if (audio.service.isStreaming()) {
                                audio.cacheService.setStatus(fileId, CacheState.STREAMING);
                                changed = true;
                            } else {
                                audio.cacheService.setStatus(fileId, CacheState.PLAYING);
                                changed = true;
                            }
                        } else if (audio.service.isPaused()) {
                            audio.cacheService.setStatus(fileId, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
                i++;
            }
        } else {
            // Without a playback service, only the cached marks are checked, and cache states are
            // left untouched.
            i = 0;
            int cnt = audio.playlist.size();
            while (i < cnt && !isCancelled()) {
                AudioItem item2 = audio.playlist.getItem(i);
                if (item2 != null) {
                    fileId = item2.getUri();
                    if (audio.cacheService.hasItem(fileId)) {
                        item = audio.cacheService.getItem(fileId);
                        if (item.isCached()) {
                            existed = enableCache && audio.isCached(fileId);
                            if (!existed) {
                                audio.cacheService.setCached(fileId, false);
                                changed = true;
                            }
                        }
                    }
                }
                i++;
            }
        }
        return Boolean.valueOf(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        // doInBackground always returns a Boolean, so this cast holds.
        Boolean changed = (Boolean) result;
        if (!isCancelled() && changed.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
