/*
 * Runs off the UI thread to reconcile each playlist item's cache record with the cache settings
 * and the playback service, then refreshes the list on the UI thread if any record changed.
 * Without a playback service it only clears stale cached flags. With one, it also starts queued
 * downloads, stops items still marked playing or streaming that are no longer current, and marks
 * the current item playing, streaming or paused. The Boolean result carries whether anything
 * changed into onPostExecute.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/** Background task to refresh cache state display. */
final class CacheUpdateTask extends AsyncTask<Object, Object, Object> {
    /**
     * Not set by a constructor: it must be assigned before execute(), since both doInBackground
     * and onPostExecute dereference it unchecked.
     */
    Audio121158 activity;

    @Override
    protected final Object doInBackground(Object... params) {
        // Refresh cache state for list items
        if (activity.playlist == null || activity.cacheService == null) {
            // A false result makes onPostExecute skip the adapter refresh.
            return new Boolean(false);
        }

        boolean stateChanged = false;
        boolean cleanupEnabled = PlaybackSettings.isCacheEnabled();
        boolean prefetchEnabled = PlaybackSettings.isAutoCacheEnabled();

        // Without the playback service only the cached flags are refreshed
        if (activity.audioService == null) {
            int size = activity.playlist.size();
            for (int i = 0; i < size; i++) {
                if (isCancelled())
                    break;

                AudioItem item = activity.playlist.getItem(i);
                if (item == null) {
                    continue;
                }
                String key = item.getUri();
                // The cached flag is cleared unless cleanup is enabled and the activity also
                // reports the key cached; with cleanup disabled, every cached record is cleared.
                if (activity.cacheService.hasItem(key)
                        && activity.cacheService.getItem(key).isCached()
                        && !(cleanupEnabled && activity.isCached(key))) {
                    activity.cacheService.setCached(key, false);
                    stateChanged = true;
                }
            }
            return new Boolean(stateChanged);
        }

        // Status changes below are applied only when this list is the one the service is playing.
        boolean samePlaylist = activity.playlist
                .isSamePlaylist(activity.audioService.getPlaylist());

        AudioItem current = null;
        if (samePlaylist) {
            current = activity.audioService.getCurrentItem();
        } else {
            // With a different playlist, items are compared against an empty item instead of the
            // service's current one.
            current = AudioItem.empty();
        }

        int playlistSize = activity.playlist.size();
        for (int i = 0; i < playlistSize; i++) {
            // Allow cancellation during iteration
            if (isCancelled())
                break;

            AudioItem item = activity.playlist.getItem(i);
            if (item == null) {
                continue;
            }
            String key = item.getUri();
            boolean isCurrent = item.isSameAs(current);
            // Check if cached and handle cleanup
            if (activity.cacheService.hasItem(key)) {
                CacheItem cacheItem = activity.cacheService.getItem(key);
                // Clear the cached flag unless both checks pass
                if (cacheItem.isCached()
                        && !(cleanupEnabled && activity.isCached(key))) {
                    activity.cacheService.setCached(key, false);
                    stateChanged = true;
                }

                CacheState state = cacheItem.getState();

                // Start downloading queued items that are not complete yet
                if (prefetchEnabled && state == CacheState.QUEUED) {
                    // Queued items that are not downloadable, or that are assets,
                    // stay queued.
                    if (item.isCacheable()) {
                        // Downloads start with both boolean arguments false; asset items are never
                        // downloaded here.
                        if (!item.isAsset()) {
                            activity.cacheService
                                    .startDownload(item.getUri(), false, false);
                        }
                    }
                }
                // Clear stale state for items no longer playing
                else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                    // An item marked playing or streaming is reset to STOPPED when the service
                    // plays another playlist or has moved to another item.
                    if (!samePlaylist || !isCurrent) {
                        activity.cacheService.setStatus(key, CacheState.STOPPED);
                        stateChanged = true;
                    }

                }
            }
            // Check playback state for current item
            if (samePlaylist && isCurrent) {
                if (activity.audioService.isPlaying()) {
                    if (activity.audioService.isStreaming()) {
                        activity.cacheService.setStatus(key, CacheState.STREAMING);
                        stateChanged = true;
                    } else {
                        activity.cacheService.setStatus(key, CacheState.PLAYING);
                        stateChanged = true;
                    }
                } else if (activity.audioService.isPaused()) {
                    activity.cacheService.setStatus(key, CacheState.PAUSED);
                    stateChanged = true;
                }
            }
        }

        return new Boolean(stateChanged);
    }

    @Override
    protected final void onCancelled() {
        // Nothing to clean up
    }

    @Override
    protected final void onPostExecute(Object result) {
        // Skip if cancelled
        if (isCancelled()) {
            return;
        }
        Boolean stateChanged = (Boolean) result;
        // Unboxed from the Boolean that doInBackground returns on every path.
        if (stateChanged) {
            // Update UI to reflect cache state changes
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
