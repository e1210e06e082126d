/*
 * Connects Audio121125 to the playback service. On connect it stores the service and updates the
 * controls. It then adopts the service's playlist when that playlist holds the same items, or
 * gives the screen's playlist to a service whose list is null or empty. If a sync is pending, two
 * access helpers run. On disconnect only the connected flag is cleared.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection125 implements ServiceConnection {
    final Audio121125 activity;

    PlaybackServiceConnection125(Audio121125 audio121125) {
        this.activity = audio121125;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        this.activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.activity.serviceConnected = true;
        this.activity.updateControls();
        Audio121125.access$4000();
        if (this.activity.audioService.getState() == PlayerState.Paused) {
            Audio121125.access$6800(this.activity);
        }
        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist servicePlaylist = this.activity.audioService.getPlaylist();
            // A null or empty service playlist counts as free, so the screen's own playlist is
            // pushed to it. A non-empty playlist with different items is left unchanged on both
            // sides.
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                // Adopt the playlist the service already holds
                if (this.activity.playlist.hasSameItems(servicePlaylist)) {
                    // After adoption, the screen, the service and the adapter all refer to one
                    // Playlist object.
                    this.activity.playlist = servicePlaylist;
                    this.activity.audioService.refreshPlaylist();
                    this.activity.audioService.setOwner(Audio121125.access$4800());
                    Audio121125.access$4800();
                    PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.refreshPlaylist();
                this.activity.audioService.setOwner(Audio121125.access$4800());
            }
            Audio121125.access$4800();
            // access$7600 runs before access$7700, and both run only when a sync is pending.
            if (this.activity.playlistSyncPending) {
                Audio121125.access$7600(this.activity);
                Audio121125.access$7700(this.activity);
            }
        }
        // Runs on every connect, including when the screen has no playlist.
        Audio121125.access$7100(this.activity);
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        this.activity.serviceConnected = false;
    }
}
