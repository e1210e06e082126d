package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection5 implements ServiceConnection {
    PlaybackServiceConnection5( final Audio121114 parent ) {
        audio = parent;
    }

    @Override
    public final void onServiceConnected( final ComponentName name
                                        , final IBinder service
                                        ) {
        // The binder must be a ServiceBinder wrapping an AudioService, or this cast throws
        // ClassCastException.
        audio.audioService = (AudioService)( (ServiceBinder)service ).getService();
        audio.serviceBound = true;

        // Ensure that the seek bar is in a sensible position.
        audio.refreshSeekBar( );
        // The paused look and the time blink are applied only after the seek bar state has been
        // updated.
        if( audio.audioService.getState( ) == PlayerState.Paused ) {
            audio.updatePlayPauseButtons( false );
            audio.progressTicker.start( );
        }

        if( audio.playlist != null && audio.audioService != null ) {
            // Check and update whether the playlist from the controller
            // matches the playlist in the list view.
            final Playlist newPlaylist
                            = audio.audioService.getPlaylist( );

            // A non-empty service copy of the activity's playlist replaces both the activity
            // playlist and the adapter contents. Another album's playlist leaves both untouched.
            if(    newPlaylist != null
                && newPlaylist.size( ) != 0
              ) {
                if( audio.playlist.isSamePlaylist( newPlaylist ) ) {
                    audio.playlist = newPlaylist;
                    audio.audioService.refresh( );
                    // In both branches auto play is switched off again after updatePlaylist.
                    audio.audioService.setAutoPlay( false );
                    final PlaylistAdapter playlistAdapter
                                            = (PlaylistAdapter)audio
                                                .getListAdapter( ); 
                    if( playlistAdapter != null ) {
                        playlistAdapter.setPlaylist( newPlaylist );
                    }
                }
            }
            else {
                // When the service has no playlist or an empty one, the activity's playlist is
                // pushed to it instead.
                audio.audioService.setPlaylist( audio.playlist );
                audio.audioService.refresh( );
                audio.audioService.setAutoPlay( false );
            }
            // The list is rebuilt and its position restored only when needsListRefresh is set.
            if( audio.needsListRefresh ) {
                audio.refreshList( audio.getListView( ) );
                audio.needsListRefresh = false;
            }
        }

        // Runs on every connect, even when there is no playlist.
        audio.refreshSeekBar( );
    }

    @Override
    public final void onServiceDisconnected( final ComponentName name
                                           ) {
        // Only the bound flag is cleared. audioService keeps its old reference.
        audio.serviceBound = false;
    }

    final private Audio121114 audio;
}
