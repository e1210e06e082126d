/*
 * Reacts to broadcasts from Audio121169_PlaylistManager while the activity is started.
 * PLAYLIST_LOADED and PLAYLIST_EXPANDED both take the manager's static current playlist, reapply
 * the persisted repeat and shuffle modes, sync it with the service and show it in the list; the
 * loaded path also saves it and refreshes the player controls. PLAYLIST_NOT_LOADED falls back to
 * expandPlaylist, whose result returns here as PLAYLIST_EXPANDED. An ERROR carrying
 * ERROR_EXPANDING hides the refresh spinner, and PLAYLIST_SAVED has no effect.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121169$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio121169 activity;

    public Audio121169$PlaylistManagerReceiver(Audio121169 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stays true unless the check below finds no service, or a service that already holds a
        // different playlist; in those cases the service is not handed this list directly.
        boolean updateService = true;
        String action = intent.getAction();
        if ("com.CYNEREN.OUMKALTHOUM.Audio121169.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // The comparison uses activity.playlist before it is replaced below, so it tests
            // against the previously shown list. The null-service case also keeps the setPlaylist
            // call further down from running on null.
            if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null
                    && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)) {
                updateService = false;
            }
            // Modes are read from preferences before the new list is installed, so the user's last
            // choice overrides whatever the stored or expanded list carried.
            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlayOrder shuffleMode = this.activity.getShuffleMode();
            // A null current playlist skips every update on this path.
            Playlist list = Audio121169_PlaylistManager.getCurrentPlaylist();
            if (list != null) {
                this.activity.playlist = list;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlayOrder(shuffleMode);
                Audio121169.syncServicePlaylist(this.activity, this.activity.playlist);
                Audio121169.showPlaylist(this.activity, this.activity.getListView());
                Audio121169.updateIndicators(this.activity);
                this.activity.savePlaylist();
                // Runs only when the service had no playlist or had the same one, per the check
                // above.
                if (updateService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }
                Audio121169.shouldRefreshControls();
                this.activity.refreshPlayerControls();
                Audio121169.shouldRefreshOnPosition();
                // If the service is paused on this playlist, the position timer is restarted, as
                // the Paused state broadcast would do.
                if (this.activity.audioService != null && this.activity.isPlayingPlaylist()
                        && this.activity.audioService.getState() == PlayerState.Paused) {
                    Audio121169.startPositionTimer(this.activity);
                }
                Audio121169.shouldRefreshCacheState();
            }
        } else if ("com.CYNEREN.OUMKALTHOUM.Audio121169.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Falls back to building the list from the resource arrays; that result arrives here
            // as PLAYLIST_EXPANDED.
            this.activity.expandPlaylist();
        } else if ("com.CYNEREN.OUMKALTHOUM.Audio121169.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null
                    && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)) {
                updateService = false;
            }
            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlayOrder shuffleMode = this.activity.getShuffleMode();
            Playlist list = Audio121169_PlaylistManager.getCurrentPlaylist();
            if (list != null) {
                this.activity.playlist = list;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlayOrder(shuffleMode);
                Audio121169.syncServicePlaylist(this.activity, this.activity.playlist);
                Audio121169.showPlaylist(this.activity, this.activity.getListView());
                Audio121169.updateIndicators(this.activity);
                if (updateService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }
                Audio121169.shouldRefreshCacheState();
            }
            // Hidden whether or not a playlist was available, ending the spinner that
            // expandPlaylist started.
            this.activity.hideProgressIndicator();
        } else if (!"com.CYNEREN.OUMKALTHOUM.Audio121169.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.CYNEREN.OUMKALTHOUM.Audio121169.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusString = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                // The STATUS extra must name a PlaylistStatus constant, since valueOf throws
                // otherwise; only ERROR_EXPANDING has an effect.
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                switch (status) {
                    case ERROR_EXPANDING:
                        this.activity.hideProgressIndicator();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
