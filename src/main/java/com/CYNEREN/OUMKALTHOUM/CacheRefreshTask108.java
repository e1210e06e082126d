/*
 * Background pass that reconciles the cache entries of an Audio121108 playlist with what the
 * playback service is doing. doInBackground walks the items and clears active flags on cached
 * entries. It starts queued downloads when auto-cache-next is on, resets stale playing or
 * streaming entries to STOPPED, and sets the current item's state from the service. It returns
 * whether any entry changed, and onPostExecute notifies the list adapter only then, and only if
 * the task was not cancelled.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask108 extends AsyncTask {
    /**
     * Must be assigned before execute, since both doInBackground and onPostExecute dereference it
     * directly.
     */
    Audio121108 activity;

    @Override
    protected final Object doInBackground(final Object[] array) {
        boolean changed;
        // Without both a playlist and the cache service there is nothing to reconcile, and the
        // task reports no change.
        if (this.activity.playlist != null && this.activity.audioCacheService != null) {
            final boolean offline = PlaybackSettings.isOfflineMode();
            final boolean autoCacheNext = PlaybackSettings.isAutoCacheNext();
            if (this.activity.audioService != null) {
                // The service's current item only counts when the screen's playlist is the one the
                // service holds; otherwise isCurrent is computed against AudioItem.empty().
                final boolean samePlaylist = this.activity.playlist.isSameAs(this.activity.audioService.getPlaylist());
                final AudioItem current = samePlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                final int count = this.activity.playlist.getCount();
                changed = false;
                // isCancelled is checked on every step so a cancelled task stops early; changed
                // stays true once any step sets it.
                for (int i = 0; i < count && !this.isCancelled(); ++i) {
                    final AudioItem item = this.activity.playlist.getItem(i);
                    if (item != null) {
                        final String url = item.getUrl();
                        final boolean isCurrent = item.sameAs(current);
                        if (this.activity.audioCacheService.contains(url)) {
                            final CacheItem cacheItem = this.activity.audioCacheService.getItem(url);
                            // In offline mode the entry that is playing keeps its active flag;
                            // other active entries are switched off.
                            if (cacheItem.isActive() && !(offline && Audio121108.isPlayingItem(this.activity, url))) {
                                this.activity.audioCacheService.setActive(url, false);
                                changed = true;
                            }
                            final CacheState state = cacheItem.getState();
                            // With auto-cache-next on, a QUEUED entry starts a download only if
                            // the item is cacheable and its source is not local.
                            if (autoCacheNext && state == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getSource().isLocal()) {
                                    this.activity.audioCacheService.startDownload(item.getUrl(), false, false);
                                }
                            }
                            else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                                this.activity.audioCacheService.setState(url, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current item's state comes from the service whether or not the cache
                        // check above found it: STREAMING or PLAYING while playing, PAUSED while
                        // paused, untouched otherwise.
                        if (samePlaylist && isCurrent) {
                            if (this.activity.audioService.isPlaying()) {
                                if (this.activity.audioService.isStreaming()) {
                                    this.activity.audioCacheService.setState(url, CacheState.STREAMING);
                                    changed = true;
                                }
                                else {
                                    this.activity.audioCacheService.setState(url, CacheState.PLAYING);
                                    changed = true;
                                }
                            }
                            else if (this.activity.audioService.isPaused()) {
                                this.activity.audioCacheService.setState(url, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            }
            else {
                // Without the playback service only the active flags are cleared; cache states are
                // left as they are.
                final int count = this.activity.playlist.getCount();
                changed = false;
                for (int i = 0; i < count && !this.isCancelled(); ++i) {
                    final AudioItem item = this.activity.playlist.getItem(i);
                    if (item != null) {
                        final String url = item.getUrl();
                        if (this.activity.audioCacheService.contains(url)
                                && this.activity.audioCacheService.getItem(url).isActive()
                                && !(offline && Audio121108.isPlayingItem(this.activity, url))) {
                            this.activity.audioCacheService.setActive(url, false);
                            changed = true;
                        }
                    }
                }
            }
        }
        else {
            changed = false;
        }
        // Boxed so onPostExecute can read the result back from its Object parameter.
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(final Object o) {
        final boolean booleanValue = (Boolean)o;
        // A cancelled task or a pass with no changes leaves the list display as it is.
        if (!this.isCancelled() && booleanValue) {
            final BaseAdapter listAdapter = (BaseAdapter)this.activity.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }
}
