/*
 * Walks the activity's playlist on a background thread and reconciles each item's cache entry. A
 * cached item is de-cached when caching is off or access$3400 returns false. When an audio service
 * is present, stale PLAYING or STREAMING states also become STOPPED, offline QUEUED items start
 * downloading, and the current item's state follows the player. doInBackground reports whether any
 * entry changed, and onPostExecute then refreshes the list adapter unless the task was cancelled.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask6 extends AsyncTask<Object, Object, Boolean> {

    /**
     * Must be assigned before execute, since doInBackground dereferences it without a null check.
     */
    Audio121120 activity;

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Boolean result) {
        // Unboxing is safe because doInBackground always returns a new Boolean.
        if (!isCancelled() && result) {
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected final Boolean doInBackground(Object... params) {
        // Set by every setCached or setStatus call made below, and decides whether the adapter is
        // notified.
        boolean list_modified = false;

        if (activity.playlist != null && activity.cacheService != null) {
            boolean caching_enabled = PlaybackSettings.isCachingEnabled();
            boolean offline_mode = PlaybackSettings.isOfflineMode();
            if (activity.audioService != null) {
                // When the playlists differ, AudioItem.empty() is compared instead of the
                // service's current item.
                boolean is_playing_playlist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                AudioItem current_item = is_playing_playlist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                // The size is read once, and isCancelled is checked on each pass, so cancelling
                // stops the walk between items.
                int to_cache = activity.playlist.size();
                for (int index = 0; index < to_cache && !isCancelled(); ++index) {
                    AudioItem item = activity.playlist.getItem(index);
                    if (item != null) {
                        String item_key = item.getKey();
                        boolean is_current_item = item.isSameItem(current_item);
                        if (activity.cacheService.hasItem(item_key)) {
                            CacheItem status_item = activity.cacheService.getItem(item_key);
                            if (status_item.isCached()) {
                                // Item is currently cached
                                boolean item_cached = caching_enabled && Audio121120.access$3400(activity, item_key);
                                // Example: with caching disabled, item_cached is false without
                                // calling access$3400, so every cached item is de-cached.
                                if (!item_cached) {
                                    // De-cache the item
                                    activity.cacheService.setCached(item_key, false);
                                    list_modified = true;
                                }
                            }

                            CacheState cache_state = status_item.getState();

                            // Every case other than offline QUEUED falls through to the
                            // PLAYING/STREAMING check.
                            if (offline_mode && cache_state == CacheState.QUEUED) {
                                // Start any downloads required (but only if they not yet been fetched!)
                                if (item.isDownloadable() && !item.getDownloadInfo().isComplete()) {
                                    activity.cacheService.startDownload(item.getKey(), false, false);
                                }
                            } else {
                                if (cache_state == CacheState.PLAYING ||
                                    cache_state == CacheState.STREAMING) {
                                    // Example: an item still marked PLAYING while the service
                                    // plays another playlist has is_playing_playlist false and
                                    // becomes STOPPED.
                                    if (!is_playing_playlist || !is_current_item) {
                                        // Item is no longer the one being played, so mark it stopped
                                        activity.cacheService.setStatus(item_key, CacheState.STOPPED);
                                        list_modified = true;
                                    }
                                }
                            }
                        }

                        // If playing the playlist, keep the current item state in sync
                        if (is_playing_playlist && is_current_item) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.cacheService.setStatus(item_key, CacheState.STREAMING);
                                }
                                else {
                                    activity.cacheService.setStatus(item_key, CacheState.PLAYING);
                                }
                                list_modified = true;
                            }
                            else if (activity.audioService.isPaused()) {
                                activity.cacheService.setStatus(item_key, CacheState.PAUSED);
                                list_modified = true;
                            }
                        }
                    }
                }
            }
            else {
                // With no audio service, only the de-cache pass runs and playback states are not
                // touched.
                int to_cache = activity.playlist.size();
                for (int index = 0; index < to_cache && !isCancelled(); ++index) {
                    AudioItem item = activity.playlist.getItem(index);
                    if (item != null) {
                        String item_key = item.getKey();
                        if (activity.cacheService.hasItem(item_key)) {
                            CacheItem status_item = activity.cacheService.getItem(item_key);
                            if (status_item.isCached()) {
                                // Item is currently cached
                                boolean item_cached = caching_enabled && Audio121120.access$3400(activity, item_key);
                                if (!item_cached) {
                                    // De-cache the item
                                    activity.cacheService.setCached(item_key, false);
                                    list_modified = true;
                                }
                            }
                        }
                    }
                }
            }
        }

        return new Boolean(list_modified);
    }

}
