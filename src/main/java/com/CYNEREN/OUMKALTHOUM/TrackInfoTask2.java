/*
 * Background pass for Audio121185 that syncs the cache service's per-item records with the
 * playlist, the settings and the current playback. It clears cached flags that are no longer
 * allowed, starts queued downloads and corrects play states, then refreshes the list on the UI
 * thread when something changed.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class TrackInfoTask2 extends AsyncTask<Object, Object, Object> {
    /**
     * This field is set by the caller before execute(); doInBackground reads it without a null
     * check.
     */
    Audio121185 activity;

    @Override
    protected final Object doInBackground(Object... params) {
        boolean keepEnabled;
        boolean isPlaylistCurrent = false;
        boolean changed = false;
        // Work needs both a playlist and a cache service; if either is missing, the result is
        // false and nothing is touched.
        if (activity.playlist != null && activity.cacheService != null) {
            keepEnabled = PlaybackSettings.isCacheEnabled();
            boolean preloadEnabled = PlaybackSettings.isAutoCacheEnabled();
            AudioItem selectedItem;
            int i;
            AudioItem item;
            String cacheKey;
            CacheItem cacheItem;
            if (activity.audioService != null) {
                // The service's current item is matched only when the service holds this same
                // playlist; otherwise matching uses AudioItem.empty().
                isPlaylistCurrent = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                if (isPlaylistCurrent) {
                    selectedItem = activity.audioService.getCurrentItem();
                } else {
                    selectedItem = AudioItem.empty();
                }
                int count = activity.playlist.size();
                i = 0;
                while (i < count) {
                    // Cancellation is checked before each item, so the loop can stop part way and
                    // still report the changes it already made.
                    if (isCancelled()) {
                        break;
                    }
                    item = activity.playlist.getItem(i);
                    if (item != null) {
                        cacheKey = item.getUri();
                        boolean sameItem = item.isSameAs(selectedItem);
                        if (activity.cacheService.hasItem(cacheKey)) {
                            cacheItem = activity.cacheService.getItem(cacheKey);
                            if (cacheItem.isCached()) {
                                // A cached item keeps its flag only when the cache setting is on
                                // and Audio121185.isCached still accepts the key; with the setting
                                // off, every cached record is cleared.
                                boolean shouldKeep = (!keepEnabled || !Audio121185.isCached(activity, cacheKey)) ? false : true;
                                if (!shouldKeep) {
                                    activity.cacheService.setCached(cacheKey, false);
                                    changed = true;
                                }
                            }
                            CacheState state = cacheItem.getState();
                            // With auto-caching on, queued items that are cacheable and not assets
                            // start downloading; this alone does not set changed.
                            if (preloadEnabled && state == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.isAsset()) {
                                    activity.cacheService.startDownload(item.getUri(), false, false);
                                }
                            } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                // A record still marked PLAYING or STREAMING is set to STOPPED
                                // unless it is the current item of the playing playlist.
                                if (!isPlaylistCurrent || !sameItem) {
                                    activity.cacheService.setStatus(cacheKey, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }
                        // The current item's state is written from the service whether or not
                        // hasItem matched. Because changed is set on each pass while it plays or
                        // is paused, the list redraws every time.
                        if (isPlaylistCurrent && sameItem) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.cacheService.setStatus(cacheKey, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    activity.cacheService.setStatus(cacheKey, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (activity.audioService.isPaused()) {
                                activity.cacheService.setStatus(cacheKey, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                    i++;
                }
            } else {
                // Without an audio service, only the cached-flag cleanup runs; no play states are
                // written.
                int count = activity.playlist.size();
                for (i = 0; i < count; i++) {
                    if (isCancelled()) {
                        break;
                    }
                    item = activity.playlist.getItem(i);
                    if (item != null) {
                        cacheKey = item.getUri();
                        if (activity.cacheService.hasItem(cacheKey)) {
                            cacheItem = activity.cacheService.getItem(cacheKey);
                            if (cacheItem.isCached()) {
                                // isPlaylistCurrent is reused here to mean the cached flag must be
                                // cleared, by the same rule as above.
                                isPlaylistCurrent = !keepEnabled || !Audio121185.isCached(activity, cacheKey);
                                if (isPlaylistCurrent) {
                                    activity.cacheService.setCached(cacheKey, false);
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            }
        } else if (activity.playlist != null) {
            AudioCacheService audioCacheService = activity.cacheService;
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // Skipped when cancelled or when no record changed.
        if (!isCancelled() && changed.booleanValue()) {
            BaseAdapter lsa = (BaseAdapter) activity.getListAdapter();
            if (lsa != null) {
                lsa.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected final void onCancelled() {
    }
}
