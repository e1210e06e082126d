/*
 * Reconciles the cache service's per-item records with the owner's playlist on a background
 * thread. doInBackground clears cached flags that no longer hold, starts queued downloads when
 * auto-caching is on, and, with a bound playback service, sets the current item's play state and
 * marks stale playing or streaming items as STOPPED. It returns a Boolean change flag, and
 * onPostExecute refreshes the list adapter only when that flag is true and the task was not
 * cancelled.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask16 extends AsyncTask {
   Audio121162 owner;

   @Override
   protected final Object doInBackground(Object[] params) {
      boolean changed;
      if(this.owner.playlist != null && this.owner.cacheService != null) {
         boolean cachingEnabled = PlaybackSettings.isCacheEnabled();
         boolean queueEnabled = PlaybackSettings.isAutoCacheEnabled();
         if(this.owner.audioService != null) {
            boolean samePlaylist = this.owner.playlist.isSamePlaylist(this.owner.audioService.getPlaylist());
            AudioItem currentItem;
            if(samePlaylist) {
               currentItem = this.owner.audioService.getCurrentItem();
            } else {
               // When the service holds another playlist, AudioItem.empty() is used instead of the
               // service's current item.
               currentItem = AudioItem.empty();
            }

            int count = this.owner.playlist.size();
            changed = false;
            // isCancelled is checked before each item, so a cancel stops the walk at the next
            // item.
            for(int index = 0; index < count && !this.isCancelled(); index++) {
               AudioItem item = this.owner.playlist.getItem(index);
               if(item != null) {
                  String name = item.getUri();
                  boolean isCurrent = item.isSameAs(currentItem);
                  if(this.owner.cacheService.hasItem(name)) {
                     CacheItem cacheItem = this.owner.cacheService.getItem(name);
                     // The flag is cleared when caching is off or owner.isCached(name) is false.
                     // For example, cached=true with cachingEnabled=false leads to setCached(name,
                     // false) and changed=true.
                     if(cacheItem.isCached() && !(cachingEnabled && this.owner.isCached(name))) {
                        this.owner.cacheService.setCached(name, false);
                        changed = true;
                     }

                     CacheState state = cacheItem.getState();
                     // Starting a queued download does not set changed; only the flag and state
                     // writes do.
                     if(queueEnabled && state == CacheState.QUEUED) {
                        if(item.isCacheable() && !item.isAsset()) {
                           this.owner.cacheService.startDownload(item.getUri(), false, false);
                        }
                     } else if((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                        this.owner.cacheService.setStatus(name, CacheState.STOPPED);
                        changed = true;
                     }
                  }

                  // This runs even when the cache service has no record for the item. A service
                  // that is neither playing nor paused writes nothing.
                  if(samePlaylist && isCurrent) {
                     if(this.owner.audioService.isPlaying()) {
                        if(this.owner.audioService.isStreaming()) {
                           this.owner.cacheService.setStatus(name, CacheState.STREAMING);
                        } else {
                           this.owner.cacheService.setStatus(name, CacheState.PLAYING);
                        }

                        changed = true;
                     } else if(this.owner.audioService.isPaused()) {
                        this.owner.cacheService.setStatus(name, CacheState.PAUSED);
                        changed = true;
                     }
                  }
               }
            }
         } else {
            // With no bound playback service, only the cached flags are reconciled, and play
            // states are left untouched.
            int count = this.owner.playlist.size();
            changed = false;
            for(int index = 0; index < count && !this.isCancelled(); index++) {
               AudioItem item = this.owner.playlist.getItem(index);
               if(item != null) {
                  String name = item.getUri();
                  if(this.owner.cacheService.hasItem(name) && this.owner.cacheService.getItem(name).isCached()
                        && !(cachingEnabled && this.owner.isCached(name))) {
                     this.owner.cacheService.setCached(name, false);
                     changed = true;
                  }
               }
            }
         }
      } else {
         if(this.owner.playlist != null) {
            AudioCacheService cacheService = this.owner.cacheService;
         }

         // With no playlist or no cache service, the task reports no change.
         changed = false;
      }

      return new Boolean(changed);
   }

   @Override
   protected final void onCancelled() {
   }

   @Override
   protected final void onPostExecute(Object result) {
      Boolean changed = (Boolean)result;
      // The isCancelled check keeps a result that arrives after a cancel from refreshing the list.
      if(!this.isCancelled() && changed.booleanValue()) {
         BaseAdapter listAdapter = (BaseAdapter)this.owner.getListAdapter();
         if(listAdapter != null) {
            listAdapter.notifyDataSetChanged();
         }
      }

   }
}
