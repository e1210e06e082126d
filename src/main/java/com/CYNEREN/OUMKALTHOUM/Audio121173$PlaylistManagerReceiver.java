/*
 * Reacts to Audio121173_PlaylistManager broadcasts. LOADED and EXPANDED take the manager's last
 * playlist, apply the repeat and shuffle modes stored in preferences, sync it into the service,
 * and redraw the list and the mode icons. NOT_LOADED starts an expansion, and an ERROR whose
 * status is ERROR_EXPANDING hides the progress spinner. A playlist only reaches this receiver
 * through the manager's static getLastPlaylist slot, which the activity fills in expandPlaylist
 * and savePlaylistFile.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121173$PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * The activity whose playlist, service and views each broadcast updates.
     */
    final Audio121173 activity;

    public Audio121173$PlaylistManagerReceiver(Audio121173 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.CYNEREN.OUMKALTHOUM.Audio121173.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced, so it compares the service's playlist
            // with the screen's previous playlist. It stays true when the service has no playlist
            // and is false only with no bound service or a mismatch.
            boolean isSamePlaylist = true;
            if (activity.audioService == null) {
                isSamePlaylist = false;
            } else {
                Playlist servicePlaylist = activity.audioService.getPlaylist();

                if (servicePlaylist != null) {
                    if (!servicePlaylist
                            .isSamePlaylist(activity.playlist)) {
                        isSamePlaylist = false;
                    }
                }
            }

            RepeatMode repeatMode = activity
                    .getRepeatMode();
            PlayOrder shuffleMode = activity
                    .getShuffleMode();

            // Reads the manager's static slot; if it is null, nothing is replaced and the screen
            // keeps its current playlist.
            Playlist loaded = Audio121173_PlaylistManager
                    .getLastPlaylist();
            if (loaded != null) {
                activity.playlist = loaded;

                // The modes come from preferences via getRepeatMode and getShuffleMode, so they
                // override whatever the saved file held.
                activity.playlist
                        .setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(shuffleMode);

                // syncServicePlaylist carries the service's current track index and player state
                // into the new playlist before the list is redrawn.
                activity.syncServicePlaylist(activity.playlist);

                activity.refreshListAdapter(activity.getListView());
                activity.updateShuffleIcon(activity
                        .getShuffleMode());
                activity.updateRepeatIcon(activity
                        .getRepeatMode());
                // Only the load path saves here; the expand path relies on the
                // SAVE_AFTER_EXPANDING extra sent by expandPlaylist.
                activity.savePlaylistFile();

                // When the service was on the old copy of this playlist, it is given the new
                // object again and refreshed.
                if (isSamePlaylist) {
                    activity.audioService
                            .setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }

                activity.updateSeekBar();

                // If the service is paused on this playlist, the ticker is restarted, matching
                // what a Paused state broadcast would do.
                if (activity.audioService != null) {
                    if (activity.isPlayingThisPlaylist()) {
                        if (activity.audioService
                                .getState() == PlayerState.Paused) {
                            if (activity.progressTicker != null) {
                                activity.progressTicker.start();
                            }
                        }
                    }
                }
            }
        } else if ("com.CYNEREN.OUMKALTHOUM.Audio121173.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // No saved file is usable, so the playlist is rebuilt by expansion, which answers
            // later with EXPANDED or ERROR.
            activity.expandPlaylist();
        } else if ("com.CYNEREN.OUMKALTHOUM.Audio121173.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            // Same sequence as the load path, except that no file is saved, the paused-ticker step
            // is left out and the spinner is hidden.
            boolean isSamePlaylist = true;
            if (activity.audioService == null) {
                isSamePlaylist = false;
            } else {
                Playlist servicePlaylist = activity.audioService.getPlaylist();

                if (servicePlaylist != null) {
                    if (!servicePlaylist
                            .isSamePlaylist(activity.playlist)) {
                        isSamePlaylist = false;
                    }
                }
            }

            RepeatMode repeatMode = activity
                    .getRepeatMode();
            PlayOrder shuffleMode = activity
                    .getShuffleMode();

            Playlist expanded = Audio121173_PlaylistManager
                    .getLastPlaylist();

            if (expanded != null) {
                activity.playlist = expanded;

                activity.playlist
                        .setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(shuffleMode);

                activity.syncServicePlaylist(activity.playlist);

                activity.refreshListAdapter(activity.getListView());
                activity.updateShuffleIcon(activity
                        .getShuffleMode());
                activity.updateRepeatIcon(activity
                        .getRepeatMode());

                if (isSamePlaylist) {
                    activity.audioService
                            .setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }

            // Hidden even when the manager's slot was null, so a finished expansion always ends
            // the spinner.
            activity.hideProgressIndicator();
        } else if (!"com.CYNEREN.OUMKALTHOUM.Audio121173.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)
                && "com.CYNEREN.OUMKALTHOUM.Audio121173.PlaylistManager.broadcast.ERROR".equals(action)) {
            // Only the ERROR action reaches here; PLAYLIST_SAVED and unknown actions are ignored.
            // The status extra is read under the PlaylistManager extra prefix.
            String statusText = intent
                    .getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS");
            if (statusText != null) {
                // Enum.valueOf throws IllegalArgumentException for a status name with no matching
                // constant.
                PlaylistStatus status = PlaylistStatus
                        .valueOf(statusText);

                switch (status) {
                case ERROR_EXPANDING:
                    activity.hideProgressIndicator();
                    break;

                default:
                    break;
                }
            }
        }
    }
}
