/*
 * Reconciles the cache service's record for each item of an Audio121174 playlist with the settings
 * and with playback, on a background thread. Cached flags that no longer hold are cleared, queued
 * items may be preloaded, and the status of the service's current item follows the player.
 * doInBackground returns whether any record changed, and onPostExecute uses that on the UI thread
 * to refresh the list. The owner field is read directly, so it must be set before execute.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateUpdateTask3 extends AsyncTask<Object, Object, Object> {
    Audio121174 owner;

    @Override
    protected final Object doInBackground(Object[] objArr) {
        boolean changed = false;
        // With no playlist or no cache service both loops are skipped and false is returned, so
        // the list is not redrawn.
        if (!(this.owner.playlist == null || this.owner.cacheService == null)) {
            boolean isCacheEnabled = PlaybackSettings.isCacheEnabled();
            boolean isPreloadEnabled = PlaybackSettings.isAutoCacheEnabled();
            if (this.owner.audioService != null) {
                // The service's current item is used only when the screen shows the service's own
                // playlist. Otherwise AudioItem.empty() is compared, and the status step below is
                // skipped because matchesServicePlaylist is false.
                boolean matchesServicePlaylist = this.owner.playlist.isSamePlaylist(this.owner.audioService.getPlaylist());
                AudioItem currentItem = matchesServicePlaylist ? this.owner.audioService.getCurrentItem() : AudioItem.empty();
                int size = this.owner.playlist.size();
                // Cancellation stops the loop early, leaving later items untouched, and changed
                // then reflects only the items visited.
                for (int i = 0; i < size && !isCancelled(); i++) {
                    AudioItem itemAt = this.owner.playlist.getItem(i);
                    if (itemAt != null) {
                        String key = itemAt.getUri();
                        boolean matches = itemAt.isSameAs(currentItem);
                        if (this.owner.cacheService.hasItem(key)) {
                            CacheItem item = this.owner.cacheService.getItem(key);
                            // A cached flag is kept only when caching is enabled and isCached
                            // holds for the key. Otherwise it is cleared.
                            if (item.isCached() && !(isCacheEnabled && Audio121174.isCached(this.owner, key))) {
                                this.owner.cacheService.setCached(key, false);
                                changed = true;
                            }
                            CacheState state = item.getState();
                            // Preload starts a download only for queued, cacheable items that are
                            // not assets. This does not set changed.
                            if (isPreloadEnabled && state == CacheState.QUEUED) {
                                if (itemAt.isCacheable() && !itemAt.isAsset()) {
                                    this.owner.cacheService.startDownload(itemAt.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!matchesServicePlaylist || !matches)) {
                                this.owner.cacheService.setStatus(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // For the service's current item the status follows the player. Streaming
                        // wins when the service is both playing and streaming, and a paused
                        // service gives PAUSED. Any other player state leaves the record as it
                        // was.
                        if (matchesServicePlaylist && matches) {
                            if (this.owner.audioService.isPlaying()) {
                                if (this.owner.audioService.isStreaming()) {
                                    this.owner.cacheService.setStatus(key, CacheState.STREAMING);
                                } else {
                                    this.owner.cacheService.setStatus(key, CacheState.PLAYING);
                                }
                                changed = true;
                            } else if (this.owner.audioService.isPaused()) {
                                this.owner.cacheService.setStatus(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // Without an audio service only stale cached flags are cleared. Statuses and
                // preloads are left alone.
                int size2 = this.owner.playlist.size();
                changed = false;
                for (int i2 = 0; i2 < size2 && !isCancelled(); i2++) {
                    AudioItem itemAt2 = this.owner.playlist.getItem(i2);
                    if (itemAt2 != null) {
                        String key2 = itemAt2.getUri();
                        if (this.owner.cacheService.hasItem(key2) && this.owner.cacheService.getItem(key2).isCached() && !(isCacheEnabled && Audio121174.isCached(this.owner, key2))) {
                            this.owner.cacheService.setCached(key2, false);
                            changed = true;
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
    protected final void onPostExecute(Object obj) {
        Boolean valueOf = (Boolean) obj;
        // A cancelled task or a pass that changed nothing skips notifyDataSetChanged, so the list
        // redraws only after a record was altered.
        if (!isCancelled() && valueOf) {
            BaseAdapter adapter = (BaseAdapter) this.owner.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
