/*
 * Walks every playlist row of Audio121127 on a worker thread and writes cached flags and states to
 * the cache service. The path taken depends on whether the audio service is bound: with it, states
 * follow what the service is playing; without it, only cached flags are cleared. onPostExecute
 * then runs on the UI thread and reads the Boolean produced here.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that reconciles cache entries of the Audio121127 playlist with the playback
 * service. The result says whether anything changed, and that decides the adapter refresh.
 */
final class MetadataLoadTask extends AsyncTask<Object, Object, Object> {
    /**
     * Must be assigned before execute, because doInBackground dereferences it with no null check.
     */
    Audio121127 activity;

    @Override
    protected Object doInBackground(Object... params) {
        boolean changed = false;
        // With no playlist or no bound cache service the pass does nothing and reports false, so
        // the list is not refreshed.
        if (this.activity.playlist != null && this.activity.cacheService != null) {
            boolean retainOnExit = PlaybackSettings.isCacheEnabled();
            boolean prefetch = PlaybackSettings.isAutoCacheEnabled();
            if (this.activity.audioService != null) {
                // When the service holds another playlist, serviceMatch is false. Every PLAYING or
                // STREAMING entry is then set to STOPPED, and no entry receives a new state
                // further down.
                boolean serviceMatch = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
                AudioItem currentItem = serviceMatch ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.activity.playlist.size();
                // isCancelled is checked on each row, so a cancel ends the pass early. Changes
                // already written to the cache service stay in place.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = this.activity.playlist.getItem(i);
                    if (item != null) {
                        String uid = item.getUri();
                        boolean matches = item.isSameAs(currentItem);
                        if (this.activity.cacheService.hasItem(uid)) {
                            CacheItem cacheItem = this.activity.cacheService.getItem(uid);
                            // The cached flag is cleared unless keep-cached is on and isCached
                            // holds for this uid.
                            if (cacheItem.isCached() && !(retainOnExit && this.activity.isCached(uid))) {
                                this.activity.cacheService.setCached(uid, false);
                                changed = true;
                            }
                            CacheState cacheState = cacheItem.getState();
                            // With auto-cache on, a QUEUED entry starts a download only for a
                            // cacheable, non-asset item. This branch never sets changed, so it
                            // alone does not refresh the list.
                            if (prefetch && cacheState == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.isAsset()) {
                                    this.activity.cacheService.startDownload(item.getUri(), false, false);
                                }
                            } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!serviceMatch || !matches)) {
                                this.activity.cacheService.setStatus(uid, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // Runs whether or not the cache service has an entry for this uid. A
                        // service that is neither playing nor paused leaves the entry's state as
                        // set above.
                        if (serviceMatch && matches) {
                            if (this.activity.audioService.isPlaying()) {
                                if (this.activity.audioService.isStreaming()) {
                                    this.activity.cacheService.setStatus(uid, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.activity.cacheService.setStatus(uid, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.activity.audioService.isPaused()) {
                                this.activity.cacheService.setStatus(uid, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // Without an audio service no states are changed; only stale cached flags are
                // cleared.
                int count = this.activity.playlist.size();
                for (int i2 = 0; i2 < count && !isCancelled(); i2++) {
                    AudioItem item2 = this.activity.playlist.getItem(i2);
                    if (item2 != null) {
                        String uid2 = item2.getUri();
                        if (this.activity.cacheService.hasItem(uid2) && this.activity.cacheService.getItem(uid2).isCached()
                                && !(retainOnExit && this.activity.isCached(uid2))) {
                            this.activity.cacheService.setCached(uid2, false);
                            changed = true;
                        }
                    }
                }
            }
        }
        // Boxed because the task's result type is Object. onPostExecute unboxes it again.
        return new Boolean(changed);
    }

    @Override
    protected void onPostExecute(Object result) {
        boolean refresh = ((Boolean) result).booleanValue();
        // A cancelled task skips the refresh even when it has made changes.
        if (!isCancelled() && refresh) {
            BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onCancelled() {
    }
}
