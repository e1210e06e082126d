/*
 * Applies the playlist manager service's results to one Audio121194 activity. A finished load or
 * expansion takes the manager's static current playlist and reapplies the modes stored in
 * preferences. It then syncs the list with the audio service, redraws the list and indicators, and
 * hands the list to the service when the service had no list or had the old one. A load that found
 * nothing starts an expansion from resources, and a finished or failed expansion hides the refresh
 * spinner. The activity registers one instance in onStart and drops it in onStop.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121194$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio121194 activity;

    public Audio121194$PlaylistManagerReceiver(Audio121194 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.CYNEREN.OUMKALTHOUM.Audio121194.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            boolean isPlaying;
            PlayOrder playMode;
            RepeatMode repeatMode;
            Playlist loadedPlaylist;
            // Computed before syncServicePlaylist, which may change the service's list. It is true
            // when the service has no list, or holds one that isSamePlaylist with the activity's
            // old playlist.
            isPlaying = (activity.audioService != null) &&
                    ((activity.audioService.getPlaylist() == null) ||
                            (activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
            // Modes are read from preferences and override whatever the loaded list carried, so
            // the user's current choice wins.
            repeatMode = activity.getRepeatMode();
            playMode = activity.getShuffleMode();
            loadedPlaylist = Audio121194_PlaylistManager.getCurrentPlaylist();
            // A null current playlist leaves the activity's list and the screen untouched.
            if (loadedPlaylist != null) {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playMode);
                Audio121194.syncServicePlaylist(activity, activity.playlist);
                Audio121194.refreshList(activity, activity.getListView());
                Audio121194.updateIndicators(activity);
                // Only this branch saves again. The EXPANDED branch does not, expandPlaylist
                // having already sent SAVE_AFTER_EXPANDING with its request.
                activity.savePlaylist();
                if (isPlaying) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                Audio121194.stateLogEnabled();
                // The seek bar is redone for the new list; a paused service on it then restarts
                // the progress timer, as the Paused state broadcast does.
                activity.updateSeekBar();
                Audio121194.positionLogEnabled();
                if ((activity.audioService != null) && (activity.isPlayingThisPlaylist())
                        && (activity.audioService.getState() == PlayerState.Paused)) {
                    Audio121194.pauseController(activity);
                }
                Audio121194.cacheLogEnabled();
            }
        } else if ("com.CYNEREN.OUMKALTHOUM.Audio121194.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // With no stored list to load, expandPlaylist sends an EXPAND request built from the
            // resource arrays and shows the spinner.
            activity.expandPlaylist();
        } else if ("com.CYNEREN.OUMKALTHOUM.Audio121194.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean isPlaying;
            RepeatMode repeatMode;
            PlayOrder playMode;
            Playlist loadedPlaylist;
            isPlaying = (activity.audioService != null) &&
                    ((activity.audioService.getPlaylist() == null) ||
                            (activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
            repeatMode = activity.getRepeatMode();
            playMode = activity.getShuffleMode();
            loadedPlaylist = Audio121194_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playMode);
                Audio121194.syncServicePlaylist(activity, activity.playlist);
                Audio121194.refreshList(activity, activity.getListView());
                Audio121194.updateIndicators(activity);
                if (isPlaying) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                Audio121194.cacheLogEnabled();
            }
            // Hidden whether or not a playlist came back.
            activity.hideRefreshProgress();
        } else if (!"com.CYNEREN.OUMKALTHOUM.Audio121194.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.CYNEREN.OUMKALTHOUM.Audio121194.PlaylistManager.broadcast.ERROR".equals(action)) {
            // Only ERROR reaches here, and PLAYLIST_SAVED leads to no change. A non-null status
            // must name a PlaylistStatus constant or valueOf throws, and only ERROR_EXPANDING
            // acts, by hiding the spinner.
            String statusName = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS");
            if (statusName != null) {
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
