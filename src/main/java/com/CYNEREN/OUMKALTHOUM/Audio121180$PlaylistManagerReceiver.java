package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for the five playlist manager broadcasts.
 */
public class Audio121180$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio121180 activity;

    public Audio121180$PlaylistManagerReceiver(Audio121180 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.CYNEREN.OUMKALTHOUM.Audio121180.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // true when the service has no playlist or is playing ours
            boolean serviceBoundToCurrentPlaylist = activity.audioService != null &&
                    (activity.audioService.getPlaylist() == null ||
                    activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playlistMode = activity.getPlaylistMode();
            // serviceBoundToCurrentPlaylist is computed before activity.playlist is replaced, so
            // it compares the service's playlist with the old one.
            Playlist loadedPlaylist = Audio121180_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                activity.playlist = loadedPlaylist;
                // The modes from preferences override the ones stored with the loaded playlist.
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playlistMode);

                Audio121180.syncServicePlaylist(activity, activity.playlist);

                // set the new adapter and restore the list position
                Audio121180.showPlaylist(activity, activity.getListView());
                Audio121180.updateIndicators(activity);

                // save the current playlist in a local file
                activity.savePlaylist();

                // Only a service that held no playlist, or the old one, gets the new playlist
                // here.
                if (serviceBoundToCurrentPlaylist) {
                    // ensure the AudioService playlist reflects our updates
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.updateSeekBar();

                // updateSeekBar never starts the timer, so for a paused service it is started
                // explicitly.
                if (activity.audioService != null && activity.isPlayingPlaylist()
                        && activity.audioService.getState() == PlayerState.Paused) {
                    Audio121180.startProgressTimer(activity);
                }
            }
        } else if ("com.CYNEREN.OUMKALTHOUM.Audio121180.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // we weren't able to load the playlist from the save file:
            // expand the playlist and create the file
            activity.expandPlaylist();
        } else if ("com.CYNEREN.OUMKALTHOUM.Audio121180.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // true when the service has no playlist or is playing ours
            boolean serviceBoundToCurrentPlaylist = activity.audioService != null &&
                    (activity.audioService.getPlaylist() == null ||
                    activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playlistMode = activity.getPlaylistMode();
            Playlist expandedPlaylist = Audio121180_PlaylistManager.getCurrentPlaylist();
            if (expandedPlaylist != null) {
                activity.playlist = expandedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playlistMode);

                Audio121180.syncServicePlaylist(activity, activity.playlist);

                // set the new adapter and restore the list position
                Audio121180.showPlaylist(activity, activity.getListView());
                Audio121180.updateIndicators(activity);

                // No save here, because the expand intent already asked the manager to save.
                if (serviceBoundToCurrentPlaylist) {
                    // ensure the AudioService playlist reflects our updates
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // The progress is hidden even when no playlist came back.
            activity.hideRefreshProgress();
        } else if (!"com.CYNEREN.OUMKALTHOUM.Audio121180.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.CYNEREN.OUMKALTHOUM.Audio121180.PlaylistManager.broadcast.ERROR".equals(action)) {
            // PLAYLIST_SAVED matches no branch. Among error statuses, only ERROR_EXPANDING hides
            // the progress.
            String statusString = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusString);
                switch (playlistStatus) {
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
