package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection handler for binding to the playback service.
 */
final class PlaybackServiceConnection11 implements ServiceConnection {
    final Audio121174 activity;

    PlaybackServiceConnection11(Audio121174 owner) { activity = owner; }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
        // The binder must be a ServiceBinder holding an AudioService; otherwise this cast throws.
        activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        activity.serviceConnected = true;

        // Sync the seek bar and display with the service state
        activity.updateSeekBar();
        // Only the Paused state starts the progress blink here.
        if (activity.audioService.getState() == PlayerState.Paused) {
            Audio121174.startProgress(activity);
        }

        // Sync the playlist with the service, reloading only when needed
        if (activity.playlist != null && activity.audioService != null) {
            Playlist currentServicePlaylist = activity.audioService.getPlaylist();
            // A null or empty service playlist is replaced with this activity's list, then loaded
            // and moved to the saved position.
            if (currentServicePlaylist == null
                    || currentServicePlaylist.size() == 0) {
                // Empty - reload
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                activity.audioService.setAutoPlay(Audio121174.checkPosition());
            } else if (activity.playlist.isSamePlaylist(currentServicePlaylist)) {
                // Same playlist - take the service's playlist and refresh the list view
                activity.playlist = currentServicePlaylist;
                activity.audioService.refresh();
                activity.audioService.setAutoPlay(Audio121174.checkPosition());
                PlaylistAdapter playlist = (PlaylistAdapter) activity.getListAdapter();
                if (playlist != null) {
                    playlist.setPlaylist(currentServicePlaylist);
                }
            }

            // needsSync is checked after either branch, and also when the service playlist was
            // left untouched.
            if (activity.needsSync) {
                Audio121174.playFirstTrack(activity);
                Audio121174.clearNeedsSync(activity);
            }
        }
        // Runs on every connect, including when there is no playlist.
        Audio121174.updateIndicators(activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        activity.serviceConnected = false;
    }
}
