/*
 * Connects Audio121127 to the playback service. On connect it updates the controls, then syncs
 * playlists: a service with an empty list receives the screen's playlist, a matching list is
 * adopted, and in either case autoplay is switched off. A pending sync plays the first track once,
 * and mode indicators are updated last. Disconnect only clears the connected flag.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class SecondPlaybackServiceConnection implements ServiceConnection {
    final Audio121127 activity;

    SecondPlaybackServiceConnection(Audio121127 audio121127) {
        this.activity = audio121127;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        this.activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.activity.serviceConnected = true;
        this.activity.updateControls();
        // Only a Paused service starts the time blinking; every other state skips it.
        if (this.activity.audioService.getState() == PlayerState.Paused) {
            this.activity.startTimeBlinking();
        }
        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist servicePlaylist = this.activity.audioService.getPlaylist();
            // A non-empty service playlist is adopted only when it is the screen's own list; for
            // another album's list, neither side changes.
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                // Adopt the playlist the service already holds
                if (this.activity.playlist.isSamePlaylist(servicePlaylist)) {
                    // After adoption, the screen, the service and the adapter share one Playlist
                    // object.
                    this.activity.playlist = servicePlaylist;
                    this.activity.audioService.refresh();
                    this.activity.audioService.setAutoPlay(false);
                    PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.refresh();
                this.activity.audioService.setAutoPlay(false);
            }
            // The flag is cleared right after playTrackAt(0), so a later reconnect does not
            // restart from the first track.
            if (this.activity.playlistSyncPending) {
                this.activity.playTrackAt(0);
                this.activity.playlistSyncPending = false;
            }
        }
        // Runs on every connect, including when the screen has no playlist.
        this.activity.updateModeIndicators();
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        this.activity.serviceConnected = false;
    }
}
