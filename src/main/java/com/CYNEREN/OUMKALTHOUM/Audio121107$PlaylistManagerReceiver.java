/*
 * Handles the Playlist Manager's broadcasts for the activity passed to the constructor. LOADED and
 * EXPANDED both take the playlist from the manager's static current-playlist slot, put the stored
 * repeat and shuffle modes on it, install it as the activity's playlist, pass it to the service
 * through syncPlaylist and redraw the list and indicators; LOADED also saves it and refreshes the
 * playback controls. NOT_LOADED starts an expansion instead. Both EXPANDED and an ERROR with
 * ERROR_EXPANDING status end the refresh spinner.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Handles messages from the Playlist Manager */
public class Audio121107$PlaylistManagerReceiver extends BroadcastReceiver {
  final Audio121107 audio;

  public Audio121107$PlaylistManagerReceiver(Audio121107 audio) {
    this.audio = audio;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if ("com.CYNEREN.OUMKALTHOUM.Audio121107.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
      // Worked out before audio.playlist is replaced, so it compares the service's playlist with
      // the one the activity had. A service with no playlist counts as the same; an unbound
      // service counts as different.
      boolean samePlaylist = false;
      if (audio.audioService != null) {
        Playlist oldPlaylist = audio.audioService.getPlaylist();
        samePlaylist = (oldPlaylist == null || oldPlaylist.isSamePlaylist(audio.playlist));
      }

      // Modes are read from preferences before the swap and put on the new playlist, so the stored
      // choices apply whatever the delivered playlist carried.
      RepeatMode repeatMode = audio.getRepeatMode();
      PlayOrder playOrder = audio.getShuffleMode();
      Playlist newPlaylist = Audio121107_PlaylistManager.getCurrentPlaylist();
      if (newPlaylist != null) {
        audio.playlist = newPlaylist;
        audio.playlist.setRepeatMode(repeatMode);
        audio.playlist.setPlayOrder(playOrder);

        audio.syncPlaylist(audio.playlist);
        audio.updateList(audio.getListView());
        audio.updateShuffleIndicator(audio.getShuffleMode());
        audio.updateRepeatIndicator(audio.getRepeatMode());
        // Only the LOADED branch writes the playlist back through the manager.
        audio.savePlaylist();
        if (samePlaylist) {
          // Keep the service on the new version of the playlist
          audio.audioService.setPlaylist(audio.playlist);
          audio.audioService.refresh();
        }
        audio.updatePlaybackUi();

        // Start the time blink when paused
        if (audio.audioService != null
          && audio.isPlayingPlaylist()
          && audio.audioService.getState() == PlayerState.Paused) {
          if (audio.progressTicker != null) {
            audio.progressTicker.start();
          }
        }
      }
    }
    else if ("com.CYNEREN.OUMKALTHOUM.Audio121107.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
      audio.expandPlaylist();
    }
    else if ("com.CYNEREN.OUMKALTHOUM.Audio121107.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
      boolean samePlaylist = false;
      if (audio.audioService != null) {
        Playlist oldPlaylist = audio.audioService.getPlaylist();
        samePlaylist = (oldPlaylist == null || oldPlaylist.isSamePlaylist(audio.playlist));
      }

      RepeatMode repeatMode = audio.getRepeatMode();
      PlayOrder playOrder = audio.getShuffleMode();
      Playlist newPlaylist = Audio121107_PlaylistManager.getCurrentPlaylist();
      if (newPlaylist != null) {
        audio.playlist = newPlaylist;
        audio.playlist.setRepeatMode(repeatMode);
        audio.playlist.setPlayOrder(playOrder);
        audio.syncPlaylist(audio.playlist);
        audio.updateList(audio.getListView());
        audio.updateShuffleIndicator(audio.getShuffleMode());
        audio.updateRepeatIndicator(audio.getRepeatMode());
        if (samePlaylist) {
          // Keep the service on the new version of the playlist
          audio.audioService.setPlaylist(audio.playlist);
          audio.audioService.refresh();
        }
      }
      // The spinner is hidden even when the manager had no playlist to give.
      audio.hideRefreshProgress();
    }
    else if ("com.CYNEREN.OUMKALTHOUM.Audio121107.PlaylistManager.broadcast.ERROR".equals(action)) {
      String s = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS");
      if (s != null) {
        // The STATUS extra must name a PlaylistStatus constant; only ERROR_EXPANDING has an
        // effect.
        PlaylistStatus status = PlaylistStatus.valueOf(s);
        switch (status) {
          case ERROR_EXPANDING: {
            audio.hideRefreshProgress();
            break;
          }
          default:
            break;
        }
      }
    }
  }
}
