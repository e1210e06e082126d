/*
 * Brings the cache service's entries for each item of player.playlist in line with what the
 * playback service is doing, off the main thread, and asks the list to redraw only if some entry
 * was written. doInBackground reads the playlist, the two PlaybackSettings flags and, when bound,
 * the audio service. It then writes cached flags and CacheState values through
 * player.audioCacheService. The boolean it returns reaches onPostExecute, which calls
 * notifyDataSetChanged on the BaseAdapter. player must be assigned before the task runs, since it
 * is dereferenced at once.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTaskPlayer extends AsyncTask {
    Audio121144 player;

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed;
        // A missing playlist or cache service ends the task with false, so nothing is written and
        // the adapter is not notified.
        if (this.player.playlist != null && this.player.audioCacheService != null) {
            boolean verifyCache = PlaybackSettings.isCacheEnabled();
            boolean resumeQueued = PlaybackSettings.isAutoCacheEnabled();
            if (this.player.audioService != null) {
                // Play marks apply only when the service holds this playlist. Otherwise every item
                // is compared against AudioItem.empty() instead.
                boolean isCurrentPlaylist = this.player.playlist.isSamePlaylist(this.player.audioService.getPlaylist());
                AudioItem currentItem = isCurrentPlaylist ? this.player.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.player.playlist.size();
                changed = false;
                // isCancelled() is checked before each item, so cancelling stops the walk between
                // items but keeps any writes already made.
                for (int i = 0; i < count && !this.isCancelled(); i++) {
                    AudioItem audioItem = this.player.playlist.getItem(i);
                    // Null slots are skipped and leave changed as it was.
                    if (audioItem != null) {
                        // The uri is the key for every cache lookup and write on this item.
                        String id = audioItem.getUri();
                        boolean isCurrentItem = audioItem.isSameAs(currentItem);
                        if (this.player.audioCacheService.hasItem(id)) {
                            CacheItem cacheItem = this.player.audioCacheService.getItem(id);
                            // A flagged entry is cleared unless verifyCache is on and isCached
                            // returns true for the id.
                            if (cacheItem.isCached() && !(verifyCache && this.player.isCached(id))) {
                                this.player.audioCacheService.setCached(id, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.getState();
                            // With resumeQueued, a QUEUED entry is handed back to the cache
                            // service when isCacheable() holds and getStreamType().isLive() does not. This alone never sets
                            // changed.
                            if (resumeQueued && state == CacheState.QUEUED) {
                                if (audioItem.isCacheable() && !audioItem.getStreamType().isLive()) {
                                    this.player.audioCacheService.startDownload(audioItem.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrentItem)) {
                                this.player.audioCacheService.setStatus(id, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // Mark the item that is currently loaded in the player
                        if (isCurrentPlaylist && isCurrentItem) {
                            // This runs after the reset above, so the current item's mark wins.
                            // When neither isPlaying() nor isPaused() holds, its state is left as it is.
                            if (this.player.audioService.isPlaying()) {
                                if (this.player.audioService.isStreaming()) {
                                    this.player.audioCacheService.setStatus(id, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.player.audioCacheService.setStatus(id, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.player.audioService.isPaused()) {
                                this.player.audioCacheService.setStatus(id, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // With no audio service only the cached flag is checked. Play states are left
                // untouched, since there is no current item to compare them with.
                int count = this.player.playlist.size();
                changed = false;
                for (int i = 0; i < count && !this.isCancelled(); i++) {
                    AudioItem audioItem = this.player.playlist.getItem(i);
                    if (audioItem != null) {
                        String id = audioItem.getUri();
                        if (this.player.audioCacheService.hasItem(id) && this.player.audioCacheService.getItem(id).isCached() && !(verifyCache && this.player.isCached(id))) {
                            this.player.audioCacheService.setCached(id, false);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            if (this.player.playlist != null) {
                AudioCacheService service = this.player.audioCacheService;
            }
            changed = false;
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean)result;
        // result is reused to hold the adapter. The notify runs only when the task was not
        // cancelled, changed is true and getListAdapter() returned an adapter.
        if (!this.isCancelled() && changed.booleanValue() && (result = (BaseAdapter)this.player.getListAdapter()) != null) {
            ((BaseAdapter)result).notifyDataSetChanged();
        }
    }
}
