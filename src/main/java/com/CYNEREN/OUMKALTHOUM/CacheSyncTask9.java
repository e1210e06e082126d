/*
 * Walks the activity's playlist on a background thread and brings each entry's cache record in
 * line with the cache settings and the playback service. doInBackground returns a Boolean telling
 * whether any record changed, and onPostExecute then calls notifyDataSetChanged on the list
 * adapter. Nothing is done unless both playlist and audioCacheService are set.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Synchronize playlist items with the current cache status.
 */
final class CacheSyncTask9 extends AsyncTask {
    /**
     * The activity whose playlist and services the task reads. There is no constructor, so the
     * caller must assign this field before executing the task.
     */
    Audio121113 audio;

    @Override
    protected final Object doInBackground( final Object[ ] args ) {
        // Set to true whenever setCached or setStatus is called. Starting a download does not set
        // it, and only true triggers the adapter refresh.
        boolean updated = false;

        if( audio.playlist != null && audio.audioCacheService != null ) {
            // With the cache enabled, entries that audio.isCached reports stay marked as cached.
            // With it disabled, every cached entry in the playlist is unmarked.
            final boolean keepInUse = PlaybackSettings.isCacheEnabled( );
            final boolean updateCache
                            = PlaybackSettings.isAutoCacheEnabled( );

            int i;
            // Without a bound playback service, only the cached flags are reconciled in the else
            // branch, since playing states need the service.
            if( audio.audioService != null ) {
                // Is the service playing this playlist?
                final boolean playlistHasCurrent =
                    audio.playlist.isSamePlaylist( audio.audioService.getPlaylist( ) );
                // When the service holds a different playlist, the current item becomes
                // AudioItem.empty(). The later checks also test playlistHasCurrent, so no entry is
                // treated as current.
                final AudioItem audioCurrent = playlistHasCurrent
                                                    ? audio.audioService.getCurrentItem( )
                                                    : AudioItem.empty( );
                final int listSize = audio.playlist.size( );


                // Run through playlist and update caches as necessary.
                for( i = 0; i < listSize && !isCancelled( ); i++ ) {
                    final AudioItem item = audio.playlist.getItem( i );

                    if( item != null ) {
                        final String path = item.getUri( );
                        final boolean isCurrent = item.isSameAs( audioCurrent );
                        
                        // If cached and not kept for being in use, mark as
                        // not cached.
                        if( audio.audioCacheService.hasItem( path ) ) {
                            final CacheItem cacheItem
                                            = audio.audioCacheService
                                                    .getItem( path );
                            // Example: with the cache enabled and audio.isCached(path) false, a
                            // cached entry is unmarked. With the cache disabled, it is unmarked
                            // whatever audio.isCached returns.
                            if( cacheItem.isCached( )
                             && !(    keepInUse
                                   && audio.isCached( path )
                                 )
                              ) {
                                audio.audioCacheService.setCached( path
                                                                , false
                                                                );
                                updated = true;
                            }
    
                            final CacheState cacheState
                                                    = cacheItem.getState( );
                            // If queued, start the download.
                            if( updateCache && cacheState == CacheState.QUEUED ) {
                                if( item.isCacheable( )
                                 && !item.isAsset( ) ) {
                                    audio.audioCacheService.startDownload(
                                        item.getUri( ), false, false );
                                }
                            }
                           // Else if not current but marked as playing or
                           // streaming then stop.
                           else if( cacheState == CacheState.PLAYING
                                 || cacheState == CacheState.STREAMING
                                  ) {
                              // An entry marked PLAYING or STREAMING that is not the service's
                              // current item is reset to STOPPED.
                              if( !playlistHasCurrent || !isCurrent ) {
                                  audio.audioCacheService.setStatus( path
                                                                , CacheState.STOPPED
                                                                );
                                  updated = true;
                              }
                           }
                        }
    
                        // If item is current then update state to match the
                        // audio service.
                        if( playlistHasCurrent && isCurrent ) {
                            // The current entry takes its state from the service: STREAMING or
                            // PLAYING while playing, PAUSED while paused, and unchanged otherwise.
                            // This runs even when the entry has no cache record.
                            if( audio.audioService.isPlaying( ) ) {
                                if( audio.audioService.isStreaming( ) ) {
                                    audio.audioCacheService.setStatus(
                                                                path
                                                            , CacheState.STREAMING
                                                            );
                                    updated = true;
                                }
                                else {
                                    audio.audioCacheService.setStatus( path
                                                                , CacheState.PLAYING
                                                                );
                                    updated = true;
                                }
                            }
                            else if( audio.audioService.isPaused( ) ) {
                                audio.audioCacheService.setStatus( path
                                                                , CacheState.PAUSED
                                                                );
                                updated = true;
                            }
                        }
                    }
                }
            }
            else {
                // The same cached-flag rule as above, applied without touching playing states.
                final int listSize = audio.playlist.size( );

                // Run through playlist and update caches as necessary.
                for( i = 0; i < listSize && !isCancelled( ); i++ ) {
                    final AudioItem item = audio.playlist.getItem( i );

                    if( item != null ) {
                        final String path = item.getUri( );
                        // If cached and not kept for being in use, mark as
                        // not cached.
                        if( audio.audioCacheService.hasItem( path )
                         && audio.audioCacheService
                                .getItem( path )
                                .isCached( )
                         && !(    keepInUse
                               && audio.isCached( path )
                             )
                          ) {
                            audio.audioCacheService.setCached( path, false );
                            updated = true;
                        }
                    }
                }
            }
        }
        else {
            if( audio.playlist != null ) {
                final AudioCacheService cacheService = audio.audioCacheService;
            }
        }

        return new Boolean( updated );
    }

    @Override
    protected final void onCancelled( ) {
    }

    @Override
    protected final void onPostExecute( final Object result ) {
        // isCancelled is checked again because cancel may be requested after doInBackground
        // returns.
        if( !isCancelled( ) ) {
            final Boolean updated = (Boolean)result;

            if( updated.booleanValue( ) ) {
                // The cast throws ClassCastException if the adapter is not a BaseAdapter. A null
                // adapter is skipped.
                final BaseAdapter listAdapter
                                    = (BaseAdapter)audio.getListAdapter( ); 
                if( listAdapter != null ) {
                    listAdapter.notifyDataSetChanged( );
                }
            }
        }
    }
}
