package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects Audio121113 to the playback service. A non-empty service playlist that matches the
 * screen's is adopted, so screen, service and adapter share one instance; a null or empty one gets
 * the screen's playlist.
 */
final class AudioConnection implements ServiceConnection {
    AudioConnection( final Audio121113 parent ) {
        audio = parent;
    }

    @Override
    public final void onServiceConnected( final ComponentName name, final IBinder service ) {
        audio.audioService = (AudioService)( (ServiceBinder)service ).getService();
        audio.serviceBound = true;
        audio.updateSeekBar();
        if( audio.audioService.getState() == PlayerState.Paused ) {
            audio.updatePlayPauseButtons( false );
        }
        if( audio.playlist != null ) {
            final Playlist servicePlaylist = audio.audioService.getPlaylist();
            if( servicePlaylist != null && servicePlaylist.size() != 0 ) {
                if( audio.playlist.isSamePlaylist( servicePlaylist ) ) {
                    audio.playlist = servicePlaylist;
                    audio.audioService.refresh();
                    audio.audioService.setAutoPlay( false );
                    final PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
                    if( adapter != null ) {
                        adapter.setPlaylist( servicePlaylist );
                    }
                }
            }
            else {
                audio.audioService.setPlaylist( audio.playlist );
                audio.audioService.refresh();
                audio.audioService.setAutoPlay( false );
            }
            // A sync asked for before the bind runs now; refreshList clears the flag.
            if( audio.pendingSync ) {
                audio.refreshList( audio.getListView() );
            }
        }
        audio.updateSeekBar();
    }

    @Override
    public final void onServiceDisconnected( final ComponentName name ) {
        // Only the bound flag is cleared; audioService keeps its reference.
        audio.serviceBound = false;
    }

    final private Audio121113 audio;
}
