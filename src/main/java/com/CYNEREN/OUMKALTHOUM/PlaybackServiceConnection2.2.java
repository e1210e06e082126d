package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects the screen to the playback service on bind and syncs the two playlists.
 */
final class PlaybackServiceConnection2 implements ServiceConnection {
  final Audio121109 activity;

  PlaybackServiceConnection2(final Audio121109 activity) {
    this.activity = activity;
  }

  @Override
  public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
    this.activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
    this.activity.playbackBound = true;
    this.activity.updatePlaybackControls();
    Audio121109.refreshProgressUi();
    // A paused service gets the paused UI right away, before the playlist sync.
    if (this.activity.audioService.getState() == PlayerState.Paused) {
      Audio121109.onPlaybackPaused(this.activity);
    }
    if (this.activity.playlist != null) {
      if (this.activity.audioService != null) {
        final Playlist t = this.activity.audioService.getPlaylist();
        // A non-empty service playlist that matches ours replaces ours, so the screen, service and
        // adapter share one instance. A non-matching one is left alone.
        if (t != null && t.getCount() != 0) {
          if (this.activity.playlist.matches(t)) {
            this.activity.playlist = t;
            this.activity.audioService.reset();
            this.activity.audioService.setStartPosition(Audio121109.getSavedPosition());
            Audio121109.getSavedPosition();
            final PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.activity.getListAdapter();
            if (playlistAdapter != null) {
              playlistAdapter.setPlaylist(t);
            }
          }
        }
        else {
          // A null or empty service playlist is replaced by the screen's own.
          this.activity.audioService.setPlaylist(this.activity.playlist);
          this.activity.audioService.reset();
          this.activity.audioService.setStartPosition(Audio121109.getSavedPosition());
        }
        Audio121109.getSavedPosition();
        // A refresh requested before binding runs now, and the flag is cleared afterwards.
        if (this.activity.refreshPending) {
          Audio121109.performPendingRefresh(this.activity);
          Audio121109.resetPendingRefresh(this.activity);
        }
      }
    }
    Audio121109.updateServiceState(this.activity);
  }

  @Override
  public final void onServiceDisconnected(final ComponentName componentName) {
    // Only the bound flag is cleared; audioService stays assigned.
    this.activity.playbackBound = false;
  }
}
