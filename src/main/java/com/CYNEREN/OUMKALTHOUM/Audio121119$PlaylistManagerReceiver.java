/*
 * Reacts to the playlist manager's broadcasts for this screen. A loaded or expanded playlist is
 * read from the manager's static current playlist, given the repeat and shuffle modes stored in
 * preferences, handed to the audio service and shown in the list. A failed load falls back to
 * asking for an expansion. An expansion result or an expansion error ends the refresh spinner
 * started by expandPlaylist, while saves and other errors change nothing.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listens for updates from the playlist manager.
 */
public class Audio121119$PlaylistManagerReceiver
        extends BroadcastReceiver {

    final Audio121119 activity;

    public Audio121119$PlaylistManagerReceiver(Audio121119 activity) {
        this.activity = activity;
    }

    /**
     * Applies playlists loaded or expanded by the playlist manager.
     *
     * @param context current context
     * @param intent received intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        if ("com.CYNEREN.OUMKALTHOUM.Audio121119.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before the activity's playlist is replaced, so it compares the service with
            // the old list; a bound service with no playlist counts as the same.
            boolean samePlaylist = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

            // Modes come from preferences rather than from the new list, so the user's last choice
            // overrides whatever the loaded playlist carried.
            final RepeatMode repeatMode =
                    activity.getRepeatMode();
            final PlayOrder playOrder =
                    activity.getShuffleMode();
            final Playlist newPlaylist = Audio121119_PlaylistManager.getCurrentPlaylist();
            // A null current playlist leaves the activity and the service untouched.
            if (newPlaylist != null) {

                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);

                // Syncing first sets the new list's current index from the service's track before
                // the rows are drawn.
                activity.syncServicePlaylist(activity.playlist);

                activity.refreshList(activity.getListView());
                activity.updateShuffleIndicator(activity.getShuffleMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());

                // Only the load branch saves here; expandPlaylist already asks the manager to save
                // after expanding.
                activity.savePlaylist();
                // samePlaylist is true only with a bound service, so audioService is not null
                // here; the service then switches to the refreshed list.
                if (samePlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.updateSeekBar();
                // After a reload while paused, the ticker restarts so the time keeps blinking as
                // the Paused state broadcast would make it.
                if (activity.audioService != null && activity.isServicePlayingPlaylist()
                        && activity.audioService.getState() == PlayerState.Paused) {
                    if (activity.progressTicker != null) {
                        activity.progressTicker.start();
                    }
                }
            }
        } else if ("com.CYNEREN.OUMKALTHOUM.Audio121119.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No saved playlist could be used, so the manager is asked to expand the playlist from
            // the resource arrays.
            activity.expandPlaylist();
        } else if ("com.CYNEREN.OUMKALTHOUM.Audio121119.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean samePlaylist = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

            final RepeatMode repeatMode =
                    activity.getRepeatMode();
            final PlayOrder playOrder =
                    activity.getShuffleMode();
            final Playlist newPlaylist = Audio121119_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {

                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);

                activity.syncServicePlaylist(activity.playlist);

                activity.refreshList(activity.getListView());
                activity.updateShuffleIndicator(activity.getShuffleMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                if (samePlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }

            // Runs even when no playlist came back, so the spinner ends in both cases.
            activity.hideRefreshProgress();
        } else if ("com.CYNEREN.OUMKALTHOUM.Audio121119.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // nothing to update
        } else if ("com.CYNEREN.OUMKALTHOUM.Audio121119.PlaylistManager.broadcast.ERROR".equals(action)) {
            final String statusName = intent.getStringExtra(
                    "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS");
            if (statusName != null) {
                // valueOf throws on an unknown status name; of the statuses, only an expansion
                // error needs the spinner hidden.
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }

            }
        }
    }
}
