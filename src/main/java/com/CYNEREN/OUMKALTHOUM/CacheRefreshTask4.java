/*
 * Brings the cache service's flags and states for each playlist URI in line with the activity, off
 * the main thread, then refreshes the list if anything changed. The activity field must be set
 * before execute, because doInBackground reads it without a null check. With the audio service
 * bound, queued items may start downloading, and leftover playing or streaming marks become
 * STOPPED. The current item's status then follows the player. The Boolean result tells
 * onPostExecute whether to call notifyDataSetChanged.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask4 extends AsyncTask {
    Audio121183 activity;

    CacheRefreshTask4() {
        super();
    }

    @Override
    protected final Object doInBackground(Object params[]) {
        boolean retainCache;
        boolean autoCache;
        boolean changed;
        // With no playlist or no cache service there is nothing to reconcile, so the result is
        // false and the list is not refreshed.
        if (activity.playlist == null || activity.audioCacheService == null) {
            changed = false;
        } else {
            // Both settings are read once per run, so a change made during the loop only takes
            // effect on the next run.
            retainCache = PlaybackSettings.isCacheEnabled();
            autoCache = PlaybackSettings.isAutoCacheEnabled();
            changed = false;
            if (activity.audioService != null) {
                boolean playlistActive;
                AudioItem currentItem;
                int count;
                // Statuses for the current item apply only when the service holds this same
                // playlist; otherwise items are compared against AudioItem.empty() instead.
                if (activity.playlist.isSamePlaylist(activity.audioService.getPlaylist()))
                    playlistActive = true;
                else
                    playlistActive = false;
                if (playlistActive)
                    currentItem = activity.audioService.getCurrentItem();
                else
                    currentItem = AudioItem.empty();
                count = activity.playlist.size();
                changed = false;
                // Checking isCancelled before each item lets cancel stop the scan between items;
                // items already updated keep their new state.
                for (int j = 0; j < count && !isCancelled(); j++) {
                    AudioItem audioItem;
                    String s;
                    boolean isCurrent;
                    CacheItem cacheItem;
                    CacheState cacheState;
                    audioItem = activity.playlist.getItem(j);
                    if (audioItem != null) {
                        s = audioItem.getUri();
                        isCurrent = audioItem.isSameAs(currentItem);
                        if (activity.audioCacheService.hasItem(s)) {
                            cacheItem = activity.audioCacheService.getItem(s);
                            // Cached entries are dropped unless retention is on and the item is protected
                            if (cacheItem.isCached() && (!retainCache || !activity.isCachedFile(s))) {
                                activity.audioCacheService.setCached(s, false);
                                changed = true;
                            }
                            cacheState = cacheItem.getState();
                            // A queued item starts downloading only when auto-cache is on, the
                            // item is cacheable and it is not live. This call does not set
                            // changed, so by itself it does not refresh the list.
                            if (autoCache && cacheState == CacheState.QUEUED) {
                                if (audioItem.isCacheable() && !audioItem.getStreamType().isLive()) {
                                    activity.audioCacheService.startDownload(audioItem.getUri(), false, false);
                                }
                            } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!playlistActive || !isCurrent)) {
                                // A PLAYING or STREAMING mark on any item other than the service's
                                // current one is reset to STOPPED.
                                activity.audioCacheService.setStatus(s, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // For the current item of the active playlist, the status follows the
                        // service: STREAMING or PLAYING while playing, PAUSED when paused, and
                        // otherwise unchanged. This runs even without a cache entry for the URI,
                        // and it sets changed each time, so the list refreshes on every run while
                        // playing or paused.
                        if (playlistActive && isCurrent) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.audioCacheService.setStatus(s, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    activity.audioCacheService.setStatus(s, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else
                            if (activity.audioService.isPaused()) {
                                activity.audioCacheService.setStatus(s, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }

            } else {
                // Without the audio service only the cached-flag rule applies; statuses and
                // downloads are left alone.
                int count = activity.playlist.size();
                changed = false;
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem audioItem;
                    String s;
                    CacheItem cacheItem;
                    audioItem = activity.playlist.getItem(i);
                    if (audioItem != null) {
                        s = audioItem.getUri();
                        if (activity.audioCacheService.hasItem(s)) {
                            cacheItem = activity.audioCacheService.getItem(s);
                            if (cacheItem.isCached() && (!retainCache || !activity.isCachedFile(s))) {
                                activity.audioCacheService.setCached(s, false);
                                changed = true;
                            }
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
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // A task cancelled after its background work finished leaves the list untouched.
        if (!isCancelled() && changed.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            // getListAdapter can return null, and then no refresh happens.
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
}
