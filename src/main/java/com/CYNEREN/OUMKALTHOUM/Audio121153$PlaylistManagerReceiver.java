/*
 * Handles the playlist manager's broadcasts for the owning activity. LOADED and EXPANDED both take
 * the manager's static current playlist, copy the saved repeat mode and play order onto it, pass
 * it to the service through syncServicePlaylist, rebind the list and refresh the mode icons. Only
 * LOADED also saves the list, updates the seek bar and may restart the ticker. NOT_LOADED asks for
 * an expand, while EXPANDED, and an ERROR whose status is ERROR_EXPANDING, stop the refresh
 * animation.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from Audio121153_PlaylistManager.
 */
public class Audio121153$PlaylistManagerReceiver
  extends BroadcastReceiver {

  final Audio121153 activity;

  public Audio121153$PlaylistManagerReceiver(
    Audio121153 audio121153) {
    activity = audio121153;
  }

  @Override
  public void onReceive(Context context, Intent intent) {

    final String action = intent.getAction();

    if ("com.CYNEREN.OUMKALTHOUM.Audio121153.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

      // Whether the service is playing this activity's playlist
      boolean playing = true;
      // This is checked before activity.playlist is replaced, so it compares against the old list.
      // A missing service gives false, but a bound service that holds no playlist still counts as
      // playing.
      if (activity.audioService == null ||
        (activity.audioService.getPlaylist() != null &&
          !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))) {
        playing = false;
      }

      // Get user settings
      RepeatMode repeatMode = activity.getRepeatMode();
      PlayOrder playOrder = activity.getPlaylistMode();

      // A null result skips every update below.
      Playlist newList = Audio121153_PlaylistManager.getCurrentPlaylist();

      if (newList != null) {

        // Transfer settings to the new playlist
        activity.playlist = newList;
        activity.playlist.setRepeatMode(repeatMode);
        activity.playlist.setPlayOrder(playOrder);

        activity.syncServicePlaylist(activity.playlist);

        activity.bindListView(activity.getListView());

        // Update the shuffle and repeat icons
        activity.updateModeIndicators();

        // Save the new playlist
        activity.savePlaylist();

        // When the service was playing the old list, or held none, it is handed the new list
        // directly after the sync.
        if (playing) {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.refresh();
        }

        activity.updateSeekBar();

        // While paused, the ticker runs, matching the Paused handling of the audio service
        // receiver.
        if (activity.audioService != null && activity.isPlaybackActive() &&
          activity.audioService.getState() == PlayerState.Paused) {
          activity.restartProgressTicker();
        }
      }

    }
    else if ("com.CYNEREN.OUMKALTHOUM.Audio121153.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
      // Build the playlist again
      activity.expandPlaylist();
    }
    else if ("com.CYNEREN.OUMKALTHOUM.Audio121153.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

      // This is the same check as for LOADED, again made before the list is replaced.
      boolean playing = true;
      if (activity.audioService == null ||
        (activity.audioService.getPlaylist() != null &&
          !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))) {
        playing = false;
      }

      // Get user settings
      RepeatMode repeatMode = activity.getRepeatMode();
      PlayOrder playOrder = activity.getPlaylistMode();

      Playlist newList = Audio121153_PlaylistManager.getCurrentPlaylist();

      // A null list skips the update, but the refresh animation is still stopped afterwards.
      if (newList != null) {

        // Transfer settings to the new playlist
        activity.playlist = newList;
        activity.playlist.setRepeatMode(repeatMode);
        activity.playlist.setPlayOrder(playOrder);

        activity.syncServicePlaylist(activity.playlist);

        activity.bindListView(activity.getListView());
        activity.updateModeIndicators();

        if (playing) {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.refresh();
        }
      }

      // Stop the refresh animation
      activity.hideProgressIndicator();

    }
    else if ("com.CYNEREN.OUMKALTHOUM.Audio121153.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
      // Nothing to do
    }
    else if ("com.CYNEREN.OUMKALTHOUM.Audio121153.PlaylistManager.broadcast.ERROR".equals(action)) {
      final String status = intent.getStringExtra(
        "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS");
      if (status != null) {
        // The STATUS extra must name a PlaylistStatus constant, or valueOf throws. Statuses other
        // than ERROR_EXPANDING are ignored.
        PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);

        // Stop the refresh animation if expanding failed
        switch (playlistStatus) {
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
