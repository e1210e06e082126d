/*
 * Reconciles the cache records of each playlist entry with the player's state inside an AsyncTask.
 * doInBackground walks the owner's playlist, clears cached flags and rewrites play states through
 * the cache service, then reports whether it wrote anything. onPostExecute refreshes the list
 * adapter only when something changed. The owner's playlist, cacheService and audioService are
 * shared with the activity and read without locking. With no player service only the cached-flag
 * pass runs, and with no playlist or cache service nothing is touched.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class QueueSyncTask extends AsyncTask<Object, Object, Object> {
    /**
     * Must be assigned before the task runs, because the constructor leaves it null and
     * doInBackground dereferences it at once.
     */
    Audio121179 owner;

    QueueSyncTask() {
    }

    @Override
    protected final Object doInBackground(Object... params) {
        AudioItem currentItem;
        boolean changed;
        if (this.owner.playlist == null || this.owner.cacheService == null) {
            changed = false;
        } else {
            // Both settings are read once per run, so a change made during the loop only takes
            // effect on the next run.
            boolean keepCached = PlaybackSettings.isCacheEnabled();
            boolean allowQueue = PlaybackSettings.isAutoCacheEnabled();
            if (this.owner.audioService != null) {
                // True only when the service holds this same playlist; only then can an entry be
                // treated as the current track.
                boolean queueContainsPlaying = this.owner.playlist.isSamePlaylist(this.owner.audioService.getPlaylist());
                if (queueContainsPlaying) {
                    currentItem = this.owner.audioService.getCurrentItem();
                } else {
                    // When the service holds another playlist, an empty item is used so that
                    // isSameAs still has an operand; the current-track block below is skipped in
                    // that case anyway.
                    currentItem = AudioItem.empty();
                }
                int i2 = 0;
                int count = this.owner.playlist.size();
                changed = false;
                // Cancellation is checked before each item, so a cancelled run stops between items
                // and keeps the records it already wrote.
                while (i2 < count && !isCancelled()) {
                    AudioItem item = this.owner.playlist.getItem(i2);
                    // Null entries are skipped without ending the loop.
                    if (item != null) {
                        String key = item.getUri();
                        boolean isCurrent = item.isSameAs(currentItem);
                        CacheItem cacheItem;
                        if (this.owner.cacheService.hasItem(key)) {
                            cacheItem = this.owner.cacheService.getItem(key);
                            // The flag is cleared through setCached(key, false) unless keepCached is on
                            // and isCachedFile holds for this key.
                            if (cacheItem.isCached() && !(keepCached && this.owner.isCachedFile(key))) {
                                this.owner.cacheService.setCached(key, false);
                                changed = true;
                            }
                            // With allowQueue on, QUEUED entries are never stopped; they only
                            // reach startDownload(key, false, false), which does not set changed. Any PLAYING
                            // or STREAMING entry other than the service's current track becomes
                            // STOPPED.
                            CacheState state = cacheItem.getState();
                            if (allowQueue && state == CacheState.QUEUED) {
                                // Only cacheable items that are not assets are sent to
                                // startDownload.
                                if (item.isCacheable() && !item.isAsset()) {
                                    this.owner.cacheService.startDownload(item.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!queueContainsPlaying || !isCurrent)) {
                                this.owner.cacheService.setStatus(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current entry is written even without a cache record: STREAMING or
                        // PLAYING by isStreaming() while isPlaying() holds, else PAUSED when isPaused() holds.
                        if (queueContainsPlaying && isCurrent) {
                            // Example: if the current item is playing and streaming, it becomes
                            // STREAMING and changed is true. If the service is neither playing nor
                            // paused, the record is left as it was.
                            if (this.owner.audioService.isPlaying()) {
                                if (this.owner.audioService.isStreaming()) {
                                    this.owner.cacheService.setStatus(key, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.owner.cacheService.setStatus(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.owner.audioService.isPaused()) {
                                this.owner.cacheService.setStatus(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                    i2++;
                }
            } else {
                // Without a player service no play state can be known, so only the cached-flag
                // rule is applied.
                int count = this.owner.playlist.size();
                changed = false;
                int i3 = 0;
                while (i3 < count && !isCancelled()) {
                    AudioItem item = this.owner.playlist.getItem(i3);
                    if (item != null) {
                        String key = item.getUri();
                        if (this.owner.cacheService.hasItem(key)) {
                            if (this.owner.cacheService.getItem(key).isCached() && !(keepCached && this.owner.isCachedFile(key))) {
                                this.owner.cacheService.setCached(key, false);
                                changed = true;
                            }
                        }
                    }
                    i3++;
                }
            }
        }
        // The flag is boxed because the task's result type is Object; true means at least one
        // record was written.
        return new Boolean(changed);
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean updated = (Boolean) result;
        // Unchanged or cancelled runs cause no redraw; otherwise the adapter is told to rebuild
        // its rows from the updated records.
        if (!isCancelled() && updated) {
            BaseAdapter adapter = (BaseAdapter) this.owner.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Nothing is done on cancel: records already written stay as they are and the adapter is not
     * refreshed.
     */
    @Override
    protected final void onCancelled() {
    }
}
