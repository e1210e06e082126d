package com.CYNEREN.OUMKALTHOUM;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Walks the playlist in the background to reconcile cache flags and entry states. It returns
 * Boolean true only if some entry changed, so the list redraws only then.
 */
final class LegacyCacheSyncTask extends AsyncTask {
    Audio121169 audio;

    protected final Object doInBackground(Object[] params) {
        boolean changed;
        // Without both a playlist and a cache service there is nothing to reconcile, and the
        // result is always false.
        if (audio.playlist == null || audio.audioCacheService == null) {
            if (audio.playlist == null || audio.audioCacheService != null) {
                changed = false;
            } else {
                changed = false;
            }
        } else {
            boolean cacheEnabled = PlaybackSettings.isCacheEnabled();
            boolean autoDownload = PlaybackSettings.isAutoDownloadEnabled();
            // With no audio service bound, only cached flags are checked and entry states are left
            // alone.
            if (audio.audioService != null) {
                AudioItem currentItem;
                boolean isCurrentPlaylist = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
                if (isCurrentPlaylist) {
                    currentItem = audio.audioService.getCurrentItem();
                } else {
                    currentItem = AudioItem.empty();
                }
                changed = false;
                int count = audio.playlist.size();
                // isCancelled is checked on every step so a cancelled task stops early. Changes
                // already made are kept.
                for (int index = 0; (index < count) && !(isCancelled()); index++) {
                    AudioItem item = audio.playlist.getItem(index);
                    if (item != null) {
                        String key = item.getKey();
                        boolean isCurrentItem = item.isSameTrack(currentItem);
                        boolean keepCached;
                        if (audio.audioCacheService.hasItem(key)) {
                            CacheItem cacheItem = audio.audioCacheService.getItem(key);
                            if (cacheItem.isCached()) {
                                // A cached copy is kept only while caching is enabled and
                                // isCached returns true for the key. Otherwise the cached flag
                                // is cleared.
                                if (!cacheEnabled || !Audio121169.isCached(audio, key)) {
                                    keepCached = false;
                                } else {
                                    keepCached = true;
                                }
                                if (!keepCached) {
                                    audio.audioCacheService.setCached(key, false);
                                    changed = true;
                                }
                            }

                            CacheState state = cacheItem.getState();
                            // Queued entries start downloading only when auto-download is on and
                            // the item is downloadable and not local.
                            if (autoDownload && CacheState.QUEUED == state) {
                                if (item.isDownloadable() && !(item.getSource().isLocal())) {
                                    audio.audioCacheService.startDownload(item.getKey(), false, false);
                                }
                            } else if ((CacheState.PLAYING == state || CacheState.STREAMING == state) && (!isCurrentPlaylist || !isCurrentItem)) {
                                audio.audioCacheService.setStatus(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }

                        // The current entry gets the live state instead. A player that is neither
                        // playing nor paused leaves its state unchanged.
                        if (isCurrentPlaylist && isCurrentItem) {
                            if (audio.audioService.isPlaying()) {
                                if (audio.audioService.isStreaming()) {
                                    audio.audioCacheService.setStatus(key, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    audio.audioCacheService.setStatus(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (audio.audioService.isPaused()) {
                                audio.audioCacheService.setStatus(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                changed = false;
                int count = audio.playlist.size();
                for (int index = 0; (index < count) && !(isCancelled()); index++) {
                    AudioItem item = audio.playlist.getItem(index);
                    if (item != null) {
                        String key = item.getKey();
                        if (audio.audioCacheService.hasItem(key)) {
                            CacheItem cacheItem = audio.audioCacheService.getItem(key);
                            if (cacheItem.isCached()) {
                                boolean keepCached;
                                if (!cacheEnabled || !Audio121169.isCached(audio, key)) {
                                    keepCached = false;
                                } else {
                                    keepCached = true;
                                }

                                if (!keepCached) {
                                    audio.audioCacheService.setCached(key, false);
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

    protected final void onCancelled() {
    }

    /**
     * Does nothing when cancelled or when no entry changed.
     */
    protected final void onPostExecute(Object object) {
        if (!(isCancelled())) {
            if (!((Boolean) object).booleanValue()) {
                return;
            }
            BaseAdapter playlistadapter = (BaseAdapter) audio.getListAdapter();
            if (playlistadapter != null) {
                playlistadapter.notifyDataSetChanged();
            }
        }
    }
}
