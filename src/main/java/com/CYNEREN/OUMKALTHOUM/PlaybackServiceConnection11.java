package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection handler for binding to the playback service.
 */
final class PlaybackServiceConnection11 implements ServiceConnection {
    final Audio121174 ref11;

    PlaybackServiceConnection11(Audio121174 owner) { ref11 = owner; }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
        // The binder must be a ServiceBinder holding an AudioService; otherwise this cast throws.
        ref11.audioService = (AudioService) ((ServiceBinder) binder).getService();
        ref11.serviceConnected = true;

        // Sync the seek bar and display with the service state
        ref11.updateSeekBar();
        // Only the Paused state starts the progress blink here.
        if (ref11.audioService.getState() == PlayerState.Paused) {
            Audio121174.startProgress(ref11);
        }

        // Sync the playlist with the service, reloading only when needed
        if (ref11.playlist != null && ref11.audioService != null) {
            Playlist currentServicePlaylist = ref11.audioService.getPlaylist();
            // A null or empty service playlist is replaced with this activity's list, then loaded
            // and moved to the saved position.
            if (currentServicePlaylist == null
                    || currentServicePlaylist.size() == 0) {
                // Empty - reload
                ref11.audioService.setPlaylist(ref11.playlist);
                ref11.audioService.refresh();
                ref11.audioService.setAutoPlay(Audio121174.checkPosition());
            } else if (ref11.playlist.isSamePlaylist(currentServicePlaylist)) {
                // Same playlist - take the service's playlist and refresh the list view
                ref11.playlist = currentServicePlaylist;
                ref11.audioService.refresh();
                ref11.audioService.setAutoPlay(Audio121174.checkPosition());
                PlaylistAdapter playlist = (PlaylistAdapter) ref11.getListAdapter();
                if (playlist != null) {
                    playlist.setPlaylist(currentServicePlaylist);
                }
            }

            // needsSync is checked after either branch, and also when the service playlist was
            // left untouched.
            if (ref11.needsSync) {
                Audio121174.playFirstTrack(ref11);
                Audio121174.clearNeedsSync(ref11);
            }
        }
        // Runs on every connect, including when there is no playlist.
        Audio121174.updateIndicators(ref11);
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        ref11.serviceConnected = false;
    }
}
