package com.CYNEREN.OUMKALTHOUM;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that brings cache entries for every playlist item in line with the player's
 * current item. It returns whether anything changed, so the list is redrawn only then.
 */
final class CacheSyncTaskPlayer extends AsyncTask {
    Audio121144 player;

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed;
        // Both the playlist and the cache service are required. If either is missing, nothing is
        // touched and the result is false.
        if (this.player.playlist != null && this.player.audioCacheService != null) {
            boolean verifyCache = PlaybackSettings.a();
            boolean resumeQueued = PlaybackSettings.b();
            if (this.player.audioService != null) {
                // Play marks apply only when the service holds this playlist. Otherwise every item
                // is compared against AudioItem.a() instead.
                boolean isCurrentPlaylist = this.player.playlist.b(this.player.audioService.t());
                AudioItem currentItem = isCurrentPlaylist ? this.player.audioService.z() : AudioItem.a();
                int count = this.player.playlist.c();
                changed = false;
                // isCancelled is checked before each item, so a cancelled pass stops early.
                // Changes already made stay applied.
                for (int i = 0; i < count && !this.isCancelled(); i++) {
                    AudioItem audioItem = this.player.playlist.b(i);
                    if (audioItem != null) {
                        String id = audioItem.b();
                        boolean isCurrentItem = audioItem.a(currentItem);
                        if (this.player.audioCacheService.b(id)) {
                            CacheItem cacheItem = this.player.audioCacheService.a(id);
                            // A flagged entry is cleared unless verifyCache is on and isCached
                            // returns true for the id.
                            if (cacheItem.c() && !(verifyCache && this.player.isCached(id))) {
                                this.player.audioCacheService.a(id, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.b();
                            // With resumeQueued, a QUEUED entry is handed back to the cache
                            // service when l() holds and e().b() does not. This alone never sets
                            // changed.
                            if (resumeQueued && state == CacheState.QUEUED) {
                                if (audioItem.l() && !audioItem.e().b()) {
                                    this.player.audioCacheService.a(audioItem.b(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrentItem)) {
                                // A PLAYING or STREAMING mark on any item other than the service's
                                // current one is reset, so at most one row shows as active.
                                this.player.audioCacheService.a(id, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // Mark the item that is currently loaded in the player
                        if (isCurrentPlaylist && isCurrentItem) {
                            // This runs after the reset above, so the current item's mark wins.
                            // When neither B() nor C() holds, its state is left as it is.
                            if (this.player.audioService.B()) {
                                if (this.player.audioService.F()) {
                                    this.player.audioCacheService.a(id, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.player.audioCacheService.a(id, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.player.audioService.C()) {
                                this.player.audioCacheService.a(id, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // Without a player service, only flagged entries are cleared. Play marks are left
                // untouched.
                int count = this.player.playlist.c();
                changed = false;
                for (int i = 0; i < count && !this.isCancelled(); i++) {
                    AudioItem audioItem = this.player.playlist.b(i);
                    if (audioItem != null) {
                        String id = audioItem.b();
                        if (this.player.audioCacheService.b(id) && this.player.audioCacheService.a(id).c() && !(verifyCache && this.player.isCached(id))) {
                            this.player.audioCacheService.a(id, false);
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
        // Nothing is redrawn after cancellation, when nothing changed, or when no adapter is set.
        if (!this.isCancelled() && changed.booleanValue() && (result = (BaseAdapter)this.player.getListAdapter()) != null) {
            ((BaseAdapter)result).notifyDataSetChanged();
        }
    }
}
