/*
 * Walks the player's playlist against the cache service on a background thread and clears the
 * cached flag of every entry that is not kept. When the audio service is present it also syncs
 * each entry's cache state with playback. Queued entries start downloading if auto-cache is on,
 * stray PLAYING or STREAMING marks become STOPPED, and the service's current item gets STREAMING,
 * PLAYING or PAUSED. The task returns whether any call changed the cache, and onPostExecute then
 * refreshes the list adapter on the UI thread.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask3
        extends AsyncTask<Object, Void, Boolean> {

    @Override
    protected Boolean doInBackground(Object[] args) {
        // Without a playlist or a cache service there is nothing to compare, so the task reports
        // no change and no refresh follows.
        if (player.playlist == null
                || player.cacheService == null) {
            return false;
        }

        // Both settings are read once per run, so a change made during a run applies to the next
        // task.
        boolean removeOnPlay = PlaybackSettings.isCacheEnabled();
        boolean enablePrefetch = PlaybackSettings.isAutoCacheEnabled();

        boolean changed = false;

        if (player.audioService != null) {
            // Cache eviction and state sync in one pass

            boolean isActive = player.playlist.isSamePlaylist(
                    player.audioService.getPlaylist());
            // isCur is only read together with isActive, so whatever item stands in here for a
            // different playlist never marks any entry as the active one.
            final AudioItem activeItem = (!isActive)
                    ? AudioItem.empty()
                    : player.audioService.getCurrentItem();

            int total = player.playlist.size();
            for (int i = 0; i < total; i++) {
                // Cancellation is checked once per item; a cancelled run returns the changes made
                // so far, and onPostExecute skips the refresh for it.
                if (isCancelled()) {
                    break;
                }

                AudioItem item = player.playlist.getItem(i);
                if (item == null) {
                    continue;
                }

                String url = item.getUri();
                boolean isCur = item.isSameAs(activeItem);

                // Cache eviction
                if (player.cacheService.hasItem(url)) {
                    CacheItem cache = player.cacheService.getItem(url);

                    if (cache.isCached()) {
                        // An entry stays cached only when cache is enabled and isInCache(url)
                        // holds. For example, with cache enabled and isInCache false,
                        // setCached(url, false) clears it.
                        boolean pin = removeOnPlay
                                && player.isInCache(url);
                        if (!pin) {
                            player.cacheService.setCached(url, false);
                            changed = true;
                        }
                    }

                    // State sync
                    CacheState state = cache.getState();
                    // A download starts only for a queued entry that is cacheable and not an
                    // asset; any other state falls through to the stop check.
                    if (enablePrefetch
                            && state == CacheState.QUEUED) {
                        if (item.isCacheable()
                                && !item.isAsset()) {
                            player.cacheService.startDownload(
                                    item.getUri(), false, false);
                        }
                    } else if (state == CacheState.PLAYING
                            || state == CacheState.STREAMING) {
                        // Any entry marked PLAYING or STREAMING that is not the service's current
                        // item is reset to STOPPED.
                        if (!(isActive && isCur)) {
                            player.cacheService.setStatus(url,
                                    CacheState.STOPPED);
                            changed = true;
                        }
                    }
                }

                // Active item state sync
                if (isActive && isCur) {
                    // The current item's status comes from the live service even if it has no
                    // cache entry. A service that is neither playing nor paused leaves the status
                    // as it is.
                    if (player.audioService.isPlaying()) {
                        if (player.audioService.isStreaming()) {
                            player.cacheService.setStatus(url,
                                    CacheState.STREAMING);
                            changed = true;
                        } else {
                            player.cacheService.setStatus(url,
                                    CacheState.PLAYING);
                            changed = true;
                        }
                    } else if (player.audioService.isPaused()) {
                        player.cacheService.setStatus(url,
                                CacheState.PAUSED);
                        changed = true;
                    }
                }
            }
        } else {
            // Service not bound -- eviction only
            int total = player.playlist.size();
            // Same eviction rule as the branch above; no state sync is done without the audio
            // service.
            for (int i = 0; i < total; i++) {
                if (isCancelled()) {
                    break;
                }

                AudioItem item = player.playlist.getItem(i);
                if (item == null) {
                    continue;
                }

                String url = item.getUri();
                if (player.cacheService.hasItem(url)) {
                    CacheItem cache = player.cacheService.getItem(url);

                    if (cache.isCached()) {
                        boolean pin = removeOnPlay
                                && player.isInCache(url);
                        if (!pin) {
                            player.cacheService.setCached(url, false);
                            changed = true;
                        }
                    }
                }
            }
        }

        return new Boolean(changed);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // The adapter is notified only for a run that was not cancelled and reported at least one
        // change.
        if (!isCancelled() && result) {
            // getListAdapter must return a BaseAdapter for this cast to succeed.
            BaseAdapter adapter = (BaseAdapter)
                    player.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onCancelled() {
    }

    Audio121197 player;
}
