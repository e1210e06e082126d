/*
 * Runs off the UI thread to bring the cache service's records for the activity's playlist in line
 * with what is on disk and what the playback service is doing. Then, on the UI thread, it
 * refreshes the list when anything changed. doInBackground walks every playlist item and unmarks
 * cached items that can no longer be kept. With a playback service present, it also starts
 * downloads for queued items, resets stale playing or streaming states and copies the current
 * item's state from the service. It returns whether any record changed, and onPostExecute notifies
 * the adapter only then and only when the task was not cancelled.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask {
    /**
     * No constructor sets this, so the caller must assign it before execute; every step of
     * doInBackground dereferences it.
     */
    Audio121166 activity;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean needsSync;
        // With no playlist or no cache service there is nothing to compare, so the result is false
        // and the adapter is left alone.
        if (activity.playlist == null || activity.audioCacheService == null) {
            if (activity.playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            }
            needsSync = false;
        } else {
            needsSync = false;
            // autoCache decides whether a cached mark may be kept at all; unCache decides whether
            // queued items get their download started.
            boolean autoCache = PlaybackSettings.isCacheEnabled();
            boolean unCache = PlaybackSettings.isAutoCacheEnabled();
            if (activity.audioService != null) {
                // The service's current item only counts when the service holds this same
                // playlist; otherwise currentItem is AudioItem.empty() and the state-copy block
                // below is skipped because useServiceItem is false.
                boolean useServiceItem = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                AudioItem currentItem = useServiceItem ? activity.audioService.getCurrentItem() : AudioItem.empty();
                int count = activity.playlist.size();
                // isCancelled is checked before each item, so a cancel stops the walk between
                // items; null items are skipped.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        String id = item.getUri();
                        boolean isCurrent = item.isSameAs(currentItem);
                        if (activity.audioCacheService.hasItem(id)) {
                            CacheItem cacheItem = activity.audioCacheService.getItem(id);

                            // A cached mark survives only when autoCache is on and the activity
                            // still reports the file as cached; for example, with autoCache off
                            // every cached item is unmarked and needsSync becomes true.
                            if (cacheItem.isCached()) {
                                boolean stillPresent = false;
                                if (autoCache && activity.isCached(id)) {
                                    stillPresent = true;
                                }
                                if (!stillPresent) {
                                    activity.audioCacheService.setCached(id, false);
                                    needsSync = true;
                                }
                            }

                            // With unCache on, a queued item that is cacheable and not yet cached
                            // gets startDownload; otherwise a PLAYING or STREAMING state on
                            // anything but the service's current item is reset to STOPPED.
                            CacheState state = cacheItem.getState();
                            if (unCache && state == CacheState.QUEUED) {
                                if (item.isCacheable() && !cacheItem.isCached()) {
                                    activity.audioCacheService.startDownload(item.getUri(), false, false);
                                }
                            } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                if (!useServiceItem || !isCurrent) {
                                    activity.audioCacheService.setStatus(id, CacheState.STOPPED);
                                    needsSync = true;
                                }
                            }
                        }

                        // Sync service playback state into item cache status
                        if (useServiceItem && isCurrent) {
                            // The current item becomes STREAMING or PLAYING while the service
                            // plays and PAUSED while it is paused, and is left as is otherwise;
                            // this runs even for items that have no cache record.
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.audioCacheService.setStatus(id, CacheState.STREAMING);
                                    needsSync = true;
                                } else {
                                    activity.audioCacheService.setStatus(id, CacheState.PLAYING);
                                    needsSync = true;
                                }
                            } else if (activity.audioService.isPaused()) {
                                activity.audioCacheService.setStatus(id, CacheState.PAUSED);
                                needsSync = true;
                            }
                        }
                    }
                }
            } else {
                // No active service; only clear cached flags
                int count = activity.playlist.size();
                // Same cached-mark check as above, without the download and playback-state
                // handling, since there is no service to compare against.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        String id = item.getUri();
                        if (activity.audioCacheService.hasItem(id)) {
                            CacheItem cacheItem = activity.audioCacheService.getItem(id);
                            if (cacheItem.isCached()) {
                                boolean stillPresent = false;
                                if (autoCache && activity.isCached(id)) {
                                    stillPresent = true;
                                }
                                if (!stillPresent) {
                                    activity.audioCacheService.setCached(id, false);
                                    needsSync = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return new Boolean(needsSync);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean needsSync = (Boolean) result;
        // A cancelled task never touches the adapter, and notifyDataSetChanged runs only when a
        // record changed and the list has an adapter.
        if (!isCancelled()) {
            if (needsSync.booleanValue()) {
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
