/*
 * Walks every playlist item that the cache service knows on a background thread. It clears cached
 * flags and corrects play states to match the player, and returns whether anything changed.
 * onPostExecute then refreshes the list adapter on the UI thread. The audio field must be set
 * before execute, because the constructor leaves it null and doInBackground uses it unchecked.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache states of the playlist items in line with the player's state.
final class CancellableTask extends AsyncTask<Object, Integer, Boolean> {
    /**
     * This field must be assigned before execute(). doInBackground dereferences it without a null
     * check.
     */
    Audio121117 audio;

    CancellableTask() {
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        boolean needUpdate;
        if (this.audio.playlist != null && this.audio.cacheService != null) {
            // Both settings are read once, so the whole pass uses one consistent value even if
            // they change mid-run.
            boolean continuousOn = CacheSettings.isCachingEnabled();
            boolean avoidMetered = CacheSettings.isAutoQueueEnabled();
            if (this.audio.audioService != null) {
                // The player's current item matters only when the screen shows the player's own
                // playlist. Every later use of isCurrentTrack is paired with isCurrentPlaylist.
                boolean isCurrentPlaylist = this.audio.playlist.isSameAs(this.audio.audioService.getPlaylist());
                AudioItem currentItem = isCurrentPlaylist ? this.audio.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.audio.playlist.size();
                needUpdate = false;
                // isCancelled is checked before each item, so a cancel stops the pass between
                // items. Changes already made to the cache service are kept.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = this.audio.playlist.getItem(i);
                    if (item != null) {
                        String itemId = item.getId();
                        boolean isCurrentTrack = item.isSameItem(currentItem);
                        if (this.audio.cacheService.contains(itemId)) {
                            CacheItem cached = this.audio.cacheService.get(itemId);
                            // A cached item loses its cached flag unless
                            // CacheSettings.isCachingEnabled() is true and the item is pinned.
                            // Pinning is looked up only when that setting is on, so with it off
                            // every cached item is cleared.
                            if (cached.isCached()) {
                                boolean wasPinned = false;
                                if (continuousOn) {
                                    wasPinned = Audio121117.isItemPinned(this.audio, itemId);
                                }
                                if (!wasPinned) {
                                    this.audio.cacheService.setCached(itemId, false);
                                    needUpdate = true;
                                }
                            }
                            CacheState cacheState = cached.getState();
                            // With the auto-queue setting on, a QUEUED item is enqueued again only
                            // if it is cacheable and not from a local source. This branch never
                            // sets needUpdate, so it alone does not refresh the list.
                            if (avoidMetered && cacheState == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getSource().isLocal()) {
                                    this.audio.cacheService.enqueue(item.getId(), false, false);
                                }
                            } else if ((cacheState == CacheState.PLAYING
                                    || cacheState == CacheState.STREAMING)
                                    && (!isCurrentPlaylist || !isCurrentTrack)) {
                                this.audio.cacheService.setState(itemId, CacheState.STOPPED);
                                needUpdate = true;
                            }
                        }
                        // The current track's state is then taken from the player: STREAMING or
                        // PLAYING while playing, PAUSED while paused. Any other player state
                        // leaves the entry unchanged. Because this runs after the reset above, it
                        // wins for the current item.
                        if (isCurrentPlaylist && isCurrentTrack) {
                            if (this.audio.audioService.isPlaying()) {
                                if (this.audio.audioService.isStreaming()) {
                                    this.audio.cacheService.setState(itemId, CacheState.STREAMING);
                                    needUpdate = true;
                                } else {
                                    this.audio.cacheService.setState(itemId, CacheState.PLAYING);
                                    needUpdate = true;
                                }
                            } else if (this.audio.audioService.isPaused()) {
                                this.audio.cacheService.setState(itemId, CacheState.PAUSED);
                                needUpdate = true;
                            }
                        }
                    }
                }
            } else {
                // Without a player service only the cached-flag pass runs, and no play states are
                // touched.
                int count = this.audio.playlist.size();
                needUpdate = false;
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = this.audio.playlist.getItem(i);
                    if (item != null) {
                        String itemId = item.getId();
                        if (this.audio.cacheService.contains(itemId)) {
                            CacheItem cached = this.audio.cacheService.get(itemId);
                            if (cached.isCached()) {
                                boolean wasPinned = false;
                                if (continuousOn) {
                                    wasPinned = Audio121117.isItemPinned(this.audio, itemId);
                                }
                                if (!wasPinned) {
                                    this.audio.cacheService.setCached(itemId, false);
                                    needUpdate = true;
                                }
                            }
                        }
                    }
                }
            }
        } else {
            if (this.audio.playlist != null) {
                AudioCacheService cacheService = this.audio.cacheService;
            }
            // With no playlist or no cache service nothing is changed and false is returned.
            needUpdate = false;
        }
        return Boolean.valueOf(needUpdate);
    }

    @Override
    protected void onPostExecute(Boolean changed) {
        // The adapter is refreshed only when at least one cache entry was changed. A null adapter
        // is skipped.
        if (!isCancelled() && changed.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) this.audio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onCancelled() {
    }
}
