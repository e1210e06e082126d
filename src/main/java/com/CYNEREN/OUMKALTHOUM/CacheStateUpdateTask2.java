package com.CYNEREN.OUMKALTHOUM;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/** Updates cache state in list items without forcing a full list rebind. */
final class CacheStateUpdateTask2 extends AsyncTask<Void, Void, Boolean> {
        /** Owning Audio121141 instance. */
        Audio121141 audio;

        /**
         * audio must be assigned before execute(), because it is dereferenced here without a null
         * check.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            // With no playlist or no cache service there is nothing to reconcile, and false keeps
            // onPostExecute from touching the list.
            if (audio.playlist == null || audio.audioCacheService == null) {
                return audio.playlist != null ? false : false;
            }

            // Both settings are read once, so the whole pass uses one consistent pair.
            boolean isSmartCaching = CacheSettings.isSmartCachingEnabled();
            boolean isAutoDelete = CacheSettings.isAutoDeleteEnabled();

            // True when any cache flag or item state was changed. onPostExecute refreshes the list
            // only then.
            boolean foundItemsToDelete = false;
            if (audio.audioService == null) {
                // Without the playback service only unprotected cache flags are cleared
                int itemCount = audio.playlist.size();
                // isCancelled() is checked per item so a cancelled run stops early. Null entries
                // are skipped.
                for (int i = 0; i < itemCount && !isCancelled(); i++) {
                    AudioItem item = audio.playlist.get(i);
                    if (item == null) {
                        continue;
                    }
                    String itemId = item.getId();
                    if (audio.audioCacheService.contains(itemId)
                            && audio.audioCacheService.get(itemId).isCached()
                            && !(isSmartCaching && this.audio.isCached(itemId))) {
                        audio.audioCacheService.setCached(itemId, false);
                        foundItemsToDelete = true;
                    }
                }
                return foundItemsToDelete;
            }

            // Whether the service plays this same playlist
            boolean hasServiceTracks = audio.playlist.isSame(audio.audioService.getPlaylist());
            // Empty sentinel when the service plays another playlist
            AudioItem currentServiceTrack = hasServiceTracks ? audio.audioService.getCurrentItem() : AudioItem.empty();

            int itemCount = audio.playlist.size();
            for (int i = 0; i < itemCount && !isCancelled(); i++) {
                AudioItem item = audio.playlist.get(i);
                if (item == null) {
                    continue;
                }
                String itemId = item.getId();
                boolean isActiveItem = item.isSameAs(currentServiceTrack);

                if (audio.audioCacheService.contains(itemId)) {
                    CacheItem cacheItem = audio.audioCacheService.get(itemId);
                    if (cacheItem.isCached()) {
                        if (isSmartCaching && this.audio.isCached(itemId)) {
                            // Protected item, keep its cache flag
                        } else {
                            audio.audioCacheService.setCached(itemId, false);
                            foundItemsToDelete = true;
                        }
                    }

                    ItemState persistedState = cacheItem.getState();
                    // QUEUED items are precached only while auto-delete is on and their cache
                    // entry is incomplete. Without auto-delete, QUEUED falls through to the check
                    // below and is left unchanged.
                    if (isAutoDelete && persistedState == ItemState.QUEUED) {
                        boolean needsPrecache = item.isCacheable() && !item.getCacheEntry().isComplete();
                        if (needsPrecache) {
                            audio.audioCacheService.precache(item.getId(), false, false);
                        }
                    } else if (persistedState == ItemState.PLAYING
                            || persistedState == ItemState.STREAMING) {
                        // A leftover PLAYING or STREAMING mark becomes STOPPED unless this is the
                        // item the service is on.
                        if (!hasServiceTracks || !isActiveItem) {
                            audio.audioCacheService.setState(itemId,
                                    ItemState.STOPPED);
                            foundItemsToDelete = true;
                        }
                    }
                }
                // Compute display state for active track
                if (hasServiceTracks && isActiveItem) {
                    // This runs even when contains(itemId) was false, and it overrides any state
                    // set above. A service that is neither playing nor paused leaves the state as
                    // it was.
                    if (audio.audioService.isPlaying()) {
                        if (audio.audioService.isStreaming()) {
                            audio.audioCacheService.setState(itemId,
                                    ItemState.STREAMING);
                        } else {
                            audio.audioCacheService.setState(itemId,
                                    ItemState.PLAYING);
                        }
                        foundItemsToDelete = true;
                    } else if (audio.audioService.isPaused()) {
                        audio.audioCacheService.setState(itemId,
                                ItemState.PAUSED);
                        foundItemsToDelete = true;
                    }
                }
            }
            return foundItemsToDelete;
        }

        /**
         * Nothing is undone: cache changes already made stay.
         */
        @Override
        protected void onCancelled() {
        }

        /**
         * The cancel check means a cancelled run never notifies the adapter.
         */
        @Override protected void onPostExecute(Boolean changed) {
            if (isCancelled()) {
                return;
            }
            if (changed) {
                // Refresh list to show updated cache state
                BaseAdapter a = (BaseAdapter) audio.getListAdapter();
                // The adapter may not be set yet. notifyDataSetChanged redraws rows without
                // rebinding the list.
                if (a != null) a.notifyDataSetChanged();
            }
        }
    }
