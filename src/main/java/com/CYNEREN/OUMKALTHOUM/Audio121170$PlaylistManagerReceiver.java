package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlists delivered by Audio121170_PlaylistManager. LOADED and EXPANDED both apply the
 * saved repeat and shuffle preferences and sync with the service.
 */
public class Audio121170$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio121170 activity;

    public Audio121170$PlaylistManagerReceiver(final Audio121170 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        boolean updateService = true;
        final String action = intent.getAction();

        if ("com.CYNEREN.OUMKALTHOUM.Audio121170.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // updateService is true only when the service exists and has no playlist or the same
            // one, so audioService is non-null wherever it is used below.
            if (activity.audioService == null
                || activity.audioService.getPlaylist() != null
                   && !activity.audioService.getPlaylist().isSameAs(activity.playlist)) {
                updateService = false;
            }
            final RepeatMode repeatMode = activity.getRepeatMode();
            final PlayOrder playOrder = activity.getShuffleMode();
            final Playlist currentPlaylist = Audio121170_PlaylistManager.getCurrentPlaylist();
            if (currentPlaylist != null) {
                activity.playlist = currentPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                Audio121170.syncServicePlaylist(activity, activity.playlist);
                Audio121170.showPlaylist(activity, activity.getListView());
                Audio121170.updateIndicators(activity);
                // Saves the loaded playlist back through the manager.
                activity.savePlaylist();
                if (updateService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.applyChanges();
                }
                activity.updateControls();
                // Restarts the time blink if this playlist is paused.
                if (activity.audioService != null && activity.isPlayingThisPlaylist() &&
                    activity.audioService.getState() == PlayerState.Paused) {
                    Audio121170.startTimeBlink(activity);
                }
            }
        } else if ("com.CYNEREN.OUMKALTHOUM.Audio121170.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            activity.expandPlaylist();
        } else if ("com.CYNEREN.OUMKALTHOUM.Audio121170.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            if (activity.audioService == null
                || activity.audioService.getPlaylist() != null
                   && !activity.audioService.getPlaylist().isSameAs(activity.playlist)) {
                updateService = false;
            }
            final RepeatMode repeatMode = activity.getRepeatMode();
            final PlayOrder playOrder = activity.getShuffleMode();
            final Playlist currentPlaylist = Audio121170_PlaylistManager.getCurrentPlaylist();
            if (currentPlaylist != null) {
                activity.playlist = currentPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                Audio121170.syncServicePlaylist(activity, activity.playlist);
                Audio121170.showPlaylist(activity, activity.getListView());
                Audio121170.updateIndicators(activity);
                if (updateService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.applyChanges();
                }
            }
            // Hides the spinner even when no playlist came back.
            activity.hideRefreshSpinner();
        } else if ("com.CYNEREN.OUMKALTHOUM.Audio121170.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Nothing to do once the playlist is saved
        } else if ("com.CYNEREN.OUMKALTHOUM.Audio121170.PlaylistManager.broadcast.ERROR".equals(action)) {
            String s = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS");
            if (s != null) {
                // valueOf throws IllegalArgumentException for an unknown status name; only
                // ERROR_EXPANDING hides the spinner.
                PlaylistStatus ps = PlaylistStatus.valueOf(s);
                switch (ps) {
                case ERROR_EXPANDING:
                    activity.hideRefreshSpinner();
                    break;
                default:
                    break;
                }
            }
        }
    }
}
