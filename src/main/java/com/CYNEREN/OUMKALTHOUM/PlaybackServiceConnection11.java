package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection handler for binding to the playback service.
 */
final class PlaybackServiceConnection11 implements ServiceConnection {
    final Audio121159 ref11;

    PlaybackServiceConnection11(Audio121159 owner) { ref11 = owner; }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
        // The binder must be a ServiceBinder holding an AudioService; otherwise this cast throws.
        ref11.audioService = (AudioService) ((ServiceBinder) binder).getService();
        ref11.serviceBound = true;

        // Sync the seek bar and display with the service state
        ref11.updateSeekBar();
        Audio121159.updateDisplay();
        // Only the Paused state triggers showPausedState here.
        if (ref11.audioService.getState() == PlayerState.Paused) {
            Audio121159.showPausedState(ref11);
        }

        // Sync the playlist with the service, reloading only when needed
        if (ref11.playlist != null && ref11.audioService != null) {
            Playlist currentServicePlaylist = ref11.audioService.getPlaylist();
            // A null or empty service playlist is replaced with this activity's list, then loaded
            // and moved to the saved position.
            if (currentServicePlaylist == null
                    || currentServicePlaylist.getSize() == 0) {
                // Empty - reload
                ref11.audioService.setPlaylist(ref11.playlist);
                ref11.audioService.load();
                ref11.audioService.restorePosition(Audio121159.getSavedPosition());
            } else if (ref11.playlist.isChanged(currentServicePlaylist)) {
                // Playlist has changed - take the service's playlist and refresh the list view
                ref11.playlist = currentServicePlaylist;
                ref11.audioService.load();
                ref11.audioService.restorePosition(Audio121159.getSavedPosition());
                Audio121159.getSavedPosition();
                PlaylistAdapter playlist = (PlaylistAdapter) ref11.getListAdapter();
                if (playlist != null) {
                    playlist.setPlaylist(currentServicePlaylist);
                }
            }

            Audio121159.getSavedPosition();
            // needsReload is checked after either branch, and also when the service playlist was
            // left untouched.
            if (ref11.needsReload) {
                Audio121159.reloadPlaylistView(ref11);
                Audio121159.startSeekUpdates(ref11);
            }
        }
        // Runs on every connect, including when there is no playlist.
        Audio121159.updateControls(ref11);
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        ref11.serviceBound = false;
    }
}
