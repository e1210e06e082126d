/*
 * Runs off the UI thread to bring the cache service's per-track records in line with the cache
 * settings and with current playback. It then refreshes the list adapter on the UI thread if any
 * record was written. doInBackground walks the playlist and clears stale cached flags. When auto
 * cache is on it starts downloads for queued entries. It marks the service's current track
 * PLAYING, STREAMING or PAUSED and resets other playing entries to STOPPED. The player field must
 * be set before execute, because both steps dereference it without a check.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.os.AsyncTask;

/**
 * Background task that refreshes cache status for all playlist tracks.
 */
final class CacheRefreshTask5 extends AsyncTask {

    Audio121194 player;

    CacheRefreshTask5() {
    }

    @Override
    protected final Object doInBackground(Object[] params) {

        int size;
        int i;
        boolean changed = false;

        // Without a playlist or a cache service the task writes nothing and returns false.
        if (player.playlist != null && player.audioCacheService != null) {
            boolean keepCached = PlaybackSettings.isCacheEnabled();
            boolean prefetch = PlaybackSettings.isAutoCacheEnabled();

            if (player.audioService != null) {
                // Current-item matching applies only when the service plays this same playlist;
                // otherwise an empty item stands in, so curItem stays false for every track.
                boolean sameAs = player.playlist.isSamePlaylist(player.audioService.getPlaylist());
                AudioItem cur = sameAs ? player.audioService.getCurrentItem() : AudioItem.empty();

                size = player.playlist.size();

                // The loop stops on cancellation, so a cancelled run may have handled only the
                // first part of the playlist.
                for (i = 0; i < size && !isCancelled(); i++) {
                    AudioItem item = player.playlist.getItem(i);

                    if (item != null) {
                        String key = item.getUri();
                        boolean curItem = item.isSameAs(cur);

                        if (player.audioCacheService.hasItem(key)) {
                            CacheItem cacheItem = player.audioCacheService.getItem(key);

                            // A cached flag survives only if caching is enabled and isCachedFile
                            // confirms the key. For example, with caching disabled every cached
                            // entry is reset to false.
                            if (cacheItem.isCached() && !(keepCached && Audio121194.isCachedFile(player, key))) {
                                player.audioCacheService.setCached(key, false);
                                changed = true;
                            }

                            CacheState state = cacheItem.getState();
                            // With auto cache on, a queued entry starts a download unless the item
                            // is not cacheable or is an asset.
                            if (prefetch && state == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.isAsset()) {
                                    player.audioCacheService.startDownload(item.getUri(), false, false);
                                }
                            } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                // A leftover PLAYING or STREAMING status is reset to STOPPED
                                // unless this is the service's current item in the same playlist.
                                if (!sameAs || !curItem) {
                                    player.audioCacheService.setStatus(key, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }

                        // The current item's status comes from the service: STREAMING or PLAYING
                        // while it plays, and PAUSED when paused. A stopped service leaves it as
                        // is. Any write counts as a change even if the value was already equal.
                        if (sameAs && curItem) {
                            boolean playerChanged = false;
                            if (player.audioService.isPlaying()) {
                                if (player.audioService.isStreaming()) {
                                    player.audioCacheService.setStatus(key, CacheState.STREAMING);
                                    playerChanged = true;
                                } else {
                                    player.audioCacheService.setStatus(key, CacheState.PLAYING);
                                    playerChanged = true;
                                }
                            } else if (player.audioService.isPaused()) {
                                player.audioCacheService.setStatus(key, CacheState.PAUSED);
                                playerChanged = true;
                            }
                            if (playerChanged) {
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // With no playback service bound, only the cached flags are reconciled; no status
                // or download changes happen.
                size = player.playlist.size();

                for (i = 0; i < size && !isCancelled(); i++) {
                    AudioItem item = player.playlist.getItem(i);

                    if (item != null) {
                        String key = item.getUri();

                        if (player.audioCacheService.hasItem(key)) {
                            if (player.audioCacheService.getItem(key).isCached()) {
                                // If keep cached is set, and this is an item for which the cached status has been changed,
                                // don't clear the cached status.
                                if (!(keepCached && Audio121194.isCachedFile(player, key))) {
                                    player.audioCacheService.setCached(key, false);
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean)result;
        // A cancelled task never touches the adapter. Otherwise the list is redrawn only when some
        // record was written.
        if (!isCancelled() && changed) {
            android.widget.BaseAdapter adapter = (android.widget.BaseAdapter)player.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
