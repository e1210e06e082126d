package com.CYNEREN.OUMKALTHOUM;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that brings each playlist entry's cache record in line with the settings and the
 * player's state. The list is redrawn only if something changed.
 */
final class CacheSyncTask4 extends AsyncTask<Object, Object, Object> {
    Audio121178 owner;

    CacheSyncTask4() {
    }

    @Override
    protected final Object doInBackground(Object... params) {
        AudioItem currentItem;
        boolean changed;
        // Without a playlist or cache service there is nothing to sync, and the result is false.
        if (this.owner.playlist == null || this.owner.cacheService == null) {
            changed = false;
        } else {
            // Settings are read once per run, so a change made during a pass applies on the next
            // run.
            boolean keepCached = PlaybackSettings.a();
            boolean allowQueue = PlaybackSettings.b();
            if (this.owner.audioService != null) {
                // isCurrent is only ever used together with queueContainsPlaying, so the value of
                // currentItem matters only when this is true.
                boolean queueContainsPlaying = this.owner.playlist.b(this.owner.audioService.t());
                if (queueContainsPlaying) {
                    currentItem = this.owner.audioService.z();
                } else {
                    currentItem = AudioItem.a();
                }
                int count = this.owner.playlist.c();
                changed = false;
                int i = 0;
                // Cancellation is checked before each entry, so a cancel stops the scan early;
                // writes already made stay.
                while (i < count && !isCancelled()) {
                    AudioItem item = this.owner.playlist.b(i);
                    if (item != null) {
                        String key = item.b();
                        boolean isCurrent = item.a(currentItem);
                        CacheItem cacheItem;
                        if (this.owner.cacheService.b(key)) {
                            cacheItem = this.owner.cacheService.a(key);
                            // The flag is cleared through a(key, false) unless keepCached is on
                            // and isKeptInCache holds for this key.
                            if (cacheItem.c() && !(keepCached && this.owner.isCached(key))) {
                                this.owner.cacheService.a(key, false);
                                changed = true;
                            }
                            // With allowQueue on, QUEUED entries are never stopped; they only
                            // reach a(key, false, false), which does not set changed. Any PLAYING
                            // or STREAMING entry other than the service's current track becomes
                            // STOPPED.
                            CacheState state = cacheItem.b();
                            if (allowQueue && state == CacheState.QUEUED) {
                                if (item.l() && !item.e().b()) {
                                    this.owner.cacheService.a(item.b(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!queueContainsPlaying || !isCurrent)) {
                                this.owner.cacheService.a(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current entry is written even without a cache record: STREAMING or
                        // PLAYING by F() while B() holds, else PAUSED when C() holds.
                        if (queueContainsPlaying && isCurrent) {
                            if (this.owner.audioService.B()) {
                                if (this.owner.audioService.F()) {
                                    this.owner.cacheService.a(key, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.owner.cacheService.a(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.owner.audioService.C()) {
                                this.owner.cacheService.a(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                    i++;
                }
            } else {
                // With no audio service only the flags are cleared; play states are left as they
                // are.
                int count = this.owner.playlist.c();
                changed = false;
                int i2 = 0;
                while (i2 < count && !isCancelled()) {
                    AudioItem item = this.owner.playlist.b(i2);
                    if (item != null) {
                        String key = item.b();
                        if (this.owner.cacheService.b(key)) {
                            if (this.owner.cacheService.a(key).c() && !(keepCached && this.owner.isCached(key))) {
                                this.owner.cacheService.a(key, false);
                                changed = true;
                            }
                        }
                    }
                    i2++;
                }
            }
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onPostExecute(Object result) {
        // Runs on the UI thread; the list is redrawn only when the pass reported a change.
        Boolean updated = (Boolean) result;
        if (!isCancelled() && updated) {
            BaseAdapter adapter = (BaseAdapter) this.owner.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Nothing is undone on cancel; writes already sent to the cache service remain.
     */
    @Override
    protected final void onCancelled() {
    }
}
