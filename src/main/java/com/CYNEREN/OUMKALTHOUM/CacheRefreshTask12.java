/*
 * Walks every playlist item off the UI thread and returns a Boolean telling whether any cache
 * entry changed. When the settings no longer allow a cached flag, it clears it. With auto-caching
 * on, it starts downloads for queued items. Entries left in PLAYING or STREAMING move to STOPPED,
 * and the service's current item is marked as playing, streaming or paused. onPostExecute then
 * refreshes the list adapter on the UI thread, but only when the result is true and the task was
 * not cancelled.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache states of the playlist's items in line with the current playback.
final class CacheRefreshTask12 extends AsyncTask {
    /**
     * Nothing in this class assigns the field. It must be set before the task runs, or
     * doInBackground throws a NullPointerException on its first read.
     */
    Audio121161 player;

    CacheRefreshTask12() {
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean stateChanged;
        // Without a playlist or a cache service there is nothing to reconcile, so the result is
        // false.
        if (this.player.playlist == null || this.player.audioCacheService == null) {
            if (this.player.playlist != null) {
                AudioCacheService audioCacheService = this.player.audioCacheService;
            }
            stateChanged = false;
        } else {
            boolean shouldRemoveCache = PlaybackSettings.isCacheEnabled();
            boolean preloadEnabled = PlaybackSettings.isAutoCacheEnabled();
            if (this.player.audioService != null) {
                // When the service holds another playlist, playingItem is AudioItem.empty(). The
                // isPlayingPlaylist checks below then keep every item out of the live-state
                // branch.
                boolean isPlayingPlaylist = this.player.playlist.isSamePlaylist(this.player.audioService.getPlaylist());
                AudioItem playingItem = isPlayingPlaylist ? this.player.audioService.getCurrentItem() : AudioItem.empty();
                int playlistSize = this.player.playlist.size();
                stateChanged = false;
                // The loop checks isCancelled before each item and stops early when it is set.
                // Changes already made stay in place, and stateChanged keeps its value.
                for (int i = 0; i < playlistSize && !isCancelled(); i++) {
                    AudioItem itemAtPosition = this.player.playlist.getItem(i);
                    // Null entries are skipped and never counted as changes.
                    if (itemAtPosition != null) {
                        String songUrl = itemAtPosition.getUri();
                        boolean isPlaying = itemAtPosition.isSameAs(playingItem);
                        if (this.player.audioCacheService.hasItem(songUrl)) {
                            CacheItem cachedItem = this.player.audioCacheService.getItem(songUrl);
                            // A cached flag survives only when caching is enabled and
                            // player.isCached reports the URL. For example, if caching is off,
                            // every entry flagged as cached is cleared and stateChanged becomes
                            // true.
                            if (cachedItem.isCached() && (!shouldRemoveCache || !this.player.isCached(songUrl))) {
                                this.player.audioCacheService.setCached(songUrl, false);
                                stateChanged = true;
                            }
                            CacheState cacheState = cachedItem.getState();
                            // With auto-caching on, a QUEUED entry starts a download only for a
                            // cacheable, non-asset item. This does not set stateChanged, so a
                            // started download alone does not refresh the list.
                            if (preloadEnabled && cacheState == CacheState.QUEUED) {
                                if (itemAtPosition.isCacheable() && !itemAtPosition.isAsset()) {
                                    this.player.audioCacheService.startDownload(itemAtPosition.getUri(), false, false);
                                }
                            } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!isPlayingPlaylist || !isPlaying)) {
                                // An entry still marked PLAYING or STREAMING that is not the
                                // service's current item in this playlist is reset to STOPPED.
                                this.player.audioCacheService.setStatus(songUrl, CacheState.STOPPED);
                                stateChanged = true;
                            }
                        }
                        // The current item's status is written on every run, even when it is
                        // unchanged. So stateChanged is true whenever the service is playing or
                        // paused on this playlist. If the service is neither playing nor paused,
                        // the status is left alone.
                        if (isPlayingPlaylist && isPlaying) {
                            if (this.player.audioService.isPlaying()) {
                                if (this.player.audioService.isStreaming()) {
                                    this.player.audioCacheService.setStatus(songUrl, CacheState.STREAMING);
                                    stateChanged = true;
                                } else {
                                    this.player.audioCacheService.setStatus(songUrl, CacheState.PLAYING);
                                    stateChanged = true;
                                }
                            } else if (this.player.audioService.isPaused()) {
                                this.player.audioCacheService.setStatus(songUrl, CacheState.PAUSED);
                                stateChanged = true;
                            }
                        }
                    }
                }
            } else {
                // Without the player service, only cached flags are reconciled. Download and
                // playback states are not touched.
                boolean changed = false;
                int playlistSize = this.player.playlist.size();
                for (int i = 0; i < playlistSize && !isCancelled(); i++) {
                    AudioItem itemAtPosition = this.player.playlist.getItem(i);
                    if (itemAtPosition != null) {
                        String audioUrl = itemAtPosition.getUri();
                        if (this.player.audioCacheService.hasItem(audioUrl) && this.player.audioCacheService.getItem(audioUrl).isCached() && (!shouldRemoveCache || !this.player.isCached(audioUrl))) {
                            this.player.audioCacheService.setCached(audioUrl, false);
                            changed = true;
                        }
                    }
                }
                stateChanged = changed;
            }
        }
        return new Boolean(stateChanged);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        // doInBackground always returns a Boolean, so this cast cannot fail for results produced
        // here.
        Boolean deleted = (Boolean) result;
        if (!isCancelled() && deleted.booleanValue()) {
            // The adapter is cast to BaseAdapter so that notifyDataSetChanged can redraw the
            // cache-state rows.
            BaseAdapter adapter = (BaseAdapter) this.player.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
