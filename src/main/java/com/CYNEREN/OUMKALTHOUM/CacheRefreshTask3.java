/*
 * Background pass on Audio121181 that matches cache records to the playlist and redraws the list
 * adapter if anything changed. Each item's cached flag is cleared unless the cache setting is on
 * and isCachedFile confirms the URL. With the player service bound, queued downloads restart and
 * the playing, streaming and paused statuses follow the service. The player field has no
 * constructor and must be set before execute.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask3 extends AsyncTask {
    /**
     * Read for its playlist, cacheService and audioService throughout doInBackground and for its
     * list adapter in onPostExecute.
     */
    Audio121181 player;

    @Override
    protected final Object doInBackground(Object[] params) {
        // Becomes true on any setCached or setStatus call and is the result handed to
        // onPostExecute.
        boolean changed = false;

        if (this.player.playlist != null && this.player.cacheService != null) {
            boolean autoDeleteEnabled = PlaybackSettings.isCacheEnabled();
            boolean persistentQueueEnabled = PlaybackSettings.isAutoCacheEnabled();
            if (this.player.audioService != null) {
                AudioItem currentItem;
                // Only a service holding the same playlist supplies the current item; otherwise
                // hasCurrentItem is false and the empty item is compared against.
                boolean hasCurrentItem = this.player.playlist.isSamePlaylist(this.player.audioService.getPlaylist());
                if (hasCurrentItem) {
                    currentItem = this.player.audioService.getCurrentItem();
                } else {
                    currentItem = AudioItem.empty();
                }
                int count = this.player.playlist.size();
                int i = 0;
                // Checking isCancelled on each pass lets a cancel stop the walk between items;
                // edits already made are kept.
                while (i < count && !this.isCancelled()) {
                    AudioItem item = this.player.playlist.getItem(i);
                    if (item != null) {
                        String itemUrl = item.getUri();
                        boolean isCurrent = item.isSameAs(currentItem);
                        if (this.player.cacheService.hasItem(itemUrl)) {
                            CacheItem cacheItem = this.player.cacheService.getItem(itemUrl);
                            // Example: cache setting off means every cached flag is cleared;
                            // setting on with isCachedFile true keeps it.
                            boolean shouldDelete = cacheItem.isCached() && !(autoDeleteEnabled && this.player.isCachedFile(itemUrl));
                            if (shouldDelete) {
                                this.player.cacheService.setCached(itemUrl, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.getState();
                            // With the auto-cache setting on, a QUEUED entry restarts its
                            // download, but only for a cacheable item that is not an asset.
                            if (persistentQueueEnabled && state == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.isAsset()) {
                                    this.player.cacheService.startDownload(item.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!hasCurrentItem || !isCurrent)) {
                                this.player.cacheService.setStatus(itemUrl, CacheState.STOPPED);
                                changed = true;
                            }
                        }

                        // Placed after the reset so the current item ends with the live state; a
                        // player neither playing nor paused leaves the status as it was.
                        if (hasCurrentItem && isCurrent) {
                            if (this.player.audioService.isPlaying()) {
                                if (this.player.audioService.isStreaming()) {
                                    this.player.cacheService.setStatus(itemUrl, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.player.cacheService.setStatus(itemUrl, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.player.audioService.isPaused()) {
                                this.player.cacheService.setStatus(itemUrl, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                    ++i;
                }
            } else {
                // Without a bound player service only the cached flags are checked; statuses stay
                // unchanged.
                int count = this.player.playlist.size();
                int i = 0;
                while (i < count && !this.isCancelled()) {
                    AudioItem item = this.player.playlist.getItem(i);
                    if (item != null) {
                        String itemUrl = item.getUri();
                        boolean shouldDelete = this.player.cacheService.hasItem(itemUrl)
                                && this.player.cacheService.getItem(itemUrl).isCached()
                                && !(autoDeleteEnabled && this.player.isCachedFile(itemUrl));
                        if (shouldDelete) {
                            this.player.cacheService.setCached(itemUrl, false);
                            changed = true;
                        }
                    }
                    ++i;
                }
            }
        } else if (this.player.playlist != null) {
            AudioCacheService service = this.player.cacheService;
        }

        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changedResult = (Boolean) result;
        // No redraw if the task was cancelled or nothing changed; a null adapter is skipped.
        if (!this.isCancelled() && changedResult.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) this.player.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
