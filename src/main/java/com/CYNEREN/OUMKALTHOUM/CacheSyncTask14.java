/*
 * Runs in the background to match each playlist entry's record in the cache service against the
 * current settings and playback state, and reports whether any record changed. The activity field
 * must be set before execute. doInBackground walks activity.playlist, and onPostExecute, on the UI
 * thread, refreshes the list adapter only when the result is true and the task was not cancelled.
 * When an audio service is bound, the task also corrects playing, streaming and paused states and
 * starts queued downloads; without one it only clears stale cached flags.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

    class CacheSyncTask14 extends AsyncTask<Object, Object, Boolean> {
        Audio121149 activity;

        @Override
        protected Boolean doInBackground(Object[] params) {
            // Without both a playlist and a cache service there is nothing to match, so the result
            // is false.
            if (activity.playlist == null || activity.cacheService == null) {
                if (activity.playlist != null) {
                    AudioCacheService service = activity.cacheService;
                }
                return new Boolean(false);
            }
            boolean updatePlaylist = false;
            boolean cacheEnabled = PlaybackSettings.isCacheEnabled();
            boolean syncEnabled = PlaybackSettings.isAutoCacheEnabled();
            if (activity.audioService != null) {
                // currentItem is the service's current item only when the service is playing this
                // same playlist; otherwise it is AudioItem.empty(), so no entry counts as current.
                boolean isCurrentPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                AudioItem currentItem = isCurrentPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                int count = activity.playlist.size();
                for (int i = 0; i < count; i++) {
                    // Checked once per entry, so a cancel stops the loop early and returns
                    // whatever changes were already made.
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem playlistItem = activity.playlist.getItem(i);
                    if (playlistItem == null) {
                        continue;
                    }
                    String itemName = playlistItem.getUri();
                    boolean isCurrentItem = playlistItem.isSameAs(currentItem);
                    if (activity.cacheService.hasItem(itemName)) {
                        CacheItem cacheItem = activity.cacheService.getItem(itemName);
                        if (cacheItem.isCached()) {
                            // An entry stays marked as cached only while caching is enabled and
                            // isTrackCached confirms it; otherwise the flag is cleared.
                            boolean keepCached = cacheEnabled && Audio121149.isTrackCached(activity, itemName);
                            if (!keepCached) {
                                activity.cacheService.setCached(itemName, false);
                                updatePlaylist = true;
                            }
                        }
                        CacheState cacheState = cacheItem.getState();
                        // Queued entries start a download only when auto-cache is on, and only for
                        // cacheable, non-asset items. A PLAYING or STREAMING state left on any
                        // entry that is not the service's current one is reset to STOPPED.
                        if (syncEnabled && cacheState == CacheState.QUEUED) {
                            if (playlistItem.isCacheable() && !playlistItem.isAsset()) {
                                activity.cacheService.startDownload(playlistItem.getUri(), false, false);
                            }
                        } else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
                            if (!isCurrentPlaylist || !isCurrentItem) {
                                activity.cacheService.setStatus(itemName, CacheState.STOPPED);
                                updatePlaylist = true;
                            }
                        }
                    }
                    // Runs even when hasItem was false. It sets the current entry to STREAMING or
                    // PLAYING while the service plays and to PAUSED while it is paused; otherwise
                    // the entry is left as it is.
                    if (isCurrentPlaylist && isCurrentItem) {
                        if (activity.audioService.isPlaying()) {
                            if (activity.audioService.isStreaming()) {
                                activity.cacheService.setStatus(itemName, CacheState.STREAMING);
                                updatePlaylist = true;
                            } else {
                                activity.cacheService.setStatus(itemName, CacheState.PLAYING);
                                updatePlaylist = true;
                            }
                        } else if (activity.audioService.isPaused()) {
                            activity.cacheService.setStatus(itemName, CacheState.PAUSED);
                            updatePlaylist = true;
                        }
                    }
                }
            } else {
                // With no audio service bound, no playback state is known, so only the cached
                // flags are matched.
                int count = activity.playlist.size();
                for (int i = 0; i < count; i++) {
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem playlistItem = activity.playlist.getItem(i);
                    if (playlistItem == null) {
                        continue;
                    }
                    String itemName = playlistItem.getUri();
                    if (activity.cacheService.hasItem(itemName)) {
                        CacheItem cacheItem = activity.cacheService.getItem(itemName);
                        if (cacheItem.isCached()) {
                            boolean keepCached = cacheEnabled && Audio121149.isTrackCached(activity, itemName);
                            if (!keepCached) {
                                activity.cacheService.setCached(itemName, false);
                                updatePlaylist = true;
                            }
                        }
                    }
                }
            }
            return new Boolean(updatePlaylist);
        }

        @Override
        protected void onPostExecute(Boolean updatePlaylist) {
            // A cancelled task leaves the list untouched.
            if (isCancelled()) {
                return;
            }
            if (updatePlaylist) {
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected void onCancelled() {
        }
    }
