/*
 * Reconciles the cache service's per-item records with the activity's playlist in the background
 * and returns whether any record changed; onPostExecute then refreshes the list adapter when one
 * did. For every playlist item the cache service knows, it clears the cached flag when caching is
 * off or the activity no longer reports the item cached. When the audio service is bound, it also
 * starts queued downloads under auto-cache, moves stale PLAYING or STREAMING entries to STOPPED,
 * and marks the service's current item. The activity field must be set before execute().
 */
package com.CYNEREN.OUMKALTHOUM;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask8 extends AsyncTask {
   
   @Override
   protected final Object doInBackground( final Object[] _arguments ) {
      
      boolean _changed = false;
      
      // Mirror current playlist.
      if ( ( activity.playlist == null ) || ( activity.cacheService == null ) ) {
         // With no playlist or no cache service there is nothing to reconcile, so the result is
         // false and no refresh follows.
         return Boolean.valueOf( _changed );
      }
      // Synchronize cached flags to safety settings.
      final boolean safety = PlaybackSettings.isCacheEnabled();
      final boolean prefetchEnabled = PlaybackSettings.isAutoCacheEnabled();
      // Locate current playlist item.
      {
         if ( activity.audioService != null ) {
            // The service's current item only counts when the service holds this same playlist.
            // Otherwise AudioItem.empty() is used so that no item matches.
            boolean itemMatch = activity.playlist.isSamePlaylist( activity.audioService.getPlaylist() );
            final AudioItem item = itemMatch ? activity.audioService.getCurrentItem() : AudioItem.empty();
            final int count = activity.playlist.size();
            // isCancelled() is checked before each item so a cancel ends the scan early; changes
            // made before that stay in the cache service.
            for ( int ii = 0; ( ii < count ) && ! isCancelled(); ii++ ) {
               final AudioItem itemi = activity.playlist.getItem( ii );
               // Null playlist entries are skipped and never reach the cache service.
               if ( itemi == null ) continue;
               final String key = itemi.getUri();
               final boolean same = itemi.isSameAs( item );
               if ( activity.cacheService.hasItem( key ) ) {
                  final CacheItem cItem = activity.cacheService.getItem( key );
                  if ( cItem.isCached() ) {
                     // A cached entry is uncached when caching is off or its file is gone.
                     if ( ! safety || ! activity.isCached( key ) ) {
                        activity.cacheService.setCached( key, false );
                        _changed = true;
                     }
                  }
                  final CacheState state = cItem.getState();
                  // With auto-cache on, a queued cacheable item that is not an asset starts
                  // downloading.
                  if ( prefetchEnabled && state == CacheState.QUEUED ) {
                     if ( itemi.isCacheable() ) {
                        if ( ! itemi.isAsset() ) {
                           activity.cacheService.startDownload( itemi.getUri(), false, false );
                        }
                     }
                  } else if ( ( state == CacheState.PLAYING ) ||
                              ( state == CacheState.STREAMING ) ) {
                     // Example: item 2 is still PLAYING but the service has moved to item 3, so
                     // item 2 goes to STOPPED here and item 3 is marked below. When the playlists
                     // differ, every playing entry is stopped.
                     if ( ! itemMatch || ! same ) {
                        activity.cacheService.setStatus( key, CacheState.STOPPED );
                        _changed = true;
                     }
                  }
               }
               // This runs even for keys the cache service has no record of. A service that is
               // neither playing nor paused leaves the status as it was.
               if ( itemMatch && same ) {
                  // Active playlist item.
                  if ( activity.audioService.isPlaying() ) {
                     if ( activity.audioService.isStreaming() ) {
                        activity.cacheService.setStatus( key, CacheState.STREAMING );
                        _changed = true;
                     } else {
                        // Mark active playback item.
                        activity.cacheService.setStatus( key, CacheState.PLAYING );
                        _changed = true;
                     }
                  } else if ( activity.audioService.isPaused() ){
                     activity.cacheService.setStatus( key, CacheState.PAUSED );
                     _changed = true;
                  }
               }
            }
         } else {
            // AudioService still missing. Uncache what must be uncached.
            final int count = activity.playlist.size();
            // Without the audio service only the cached-flag check runs, and playback states are
            // left untouched.
            for ( int ii = 0; ( ii < count ) && ! isCancelled(); ii++ ) {
               final AudioItem itemi = activity.playlist.getItem( ii );
               if ( itemi == null ) continue;
               final String key = itemi.getUri();
               if ( activity.cacheService.hasItem( key ) ) {
                  final CacheItem cItem = activity.cacheService.getItem( key );
                  if ( cItem.isCached() ) {
                     if ( ! safety || ! activity.isCached( key ) ) {
                        activity.cacheService.setCached( key, false );
                        _changed = true;
                     }
                  }
               }
            }
         }
      }
      return Boolean.valueOf( _changed );
   }
   
   @Override
   protected final void onCancelled() {
   }
   
   @Override
   protected final void onPostExecute( final Object _result ) {
      // A cancelled task never refreshes the list.
      if ( isCancelled() ) {
         return;
      }
      final boolean changed = ( ( Boolean ) _result ).booleanValue();
      if ( changed ) {
         // Update checkbox list.
         {
            // The cast requires the list adapter to be a BaseAdapter; a null adapter just skips
            // the redraw.
            final BaseAdapter adapter = ( ( BaseAdapter ) activity.getListAdapter() );
            if ( adapter != null ) {
               adapter.notifyDataSetChanged();
            }
         }
      }
   }
   
   /**
    * Not set by any constructor; the creator assigns it, and both the background and UI threads
    * read it.
    */
   Audio121107 activity;
}
