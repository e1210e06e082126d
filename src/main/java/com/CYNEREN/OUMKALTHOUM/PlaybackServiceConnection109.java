/*
 * Connects an Audio121109 screen to the playback service, then syncs the two. It stores the
 * service and refreshes the controls. It then reconciles playlists: it adopts the service's
 * playlist when it matches the screen's, or hands the screen's playlist to a service whose
 * playlist is null or empty. A deferred list refresh runs once the service is there, and the
 * controls are refreshed again at the end to reflect the sync.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection109 implements ServiceConnection {
  final Audio121109 activity;

  PlaybackServiceConnection109(final Audio121109 activity) {
    this.activity = activity;
  }

  @Override
  public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
    this.activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
    this.activity.serviceConnected = true;
    this.activity.updatePlaybackControls();
    // A paused service gets the paused UI and the time blink right away, before the playlist sync.
    if (this.activity.audioService.getState() == PlayerState.Paused) {
      this.activity.updatePlayPauseButtons(false);
      this.activity.progressTimer.start();
    }
    if (this.activity.playlist != null) {
      if (this.activity.audioService != null) {
        final Playlist t = this.activity.audioService.getPlaylist();
        if (t != null && t.size() != 0) {
          // A matching non-empty service playlist replaces the screen's own object, so both share
          // one instance and the adapter, if present, is pointed at it; a different non-empty
          // playlist leaves both untouched.
          if (this.activity.playlist.isSamePlaylist(t)) {
            this.activity.playlist = t;
            this.activity.audioService.refresh();
            this.activity.audioService.setAutoPlay(false);
            final PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.activity.getListAdapter();
            if (playlistAdapter != null) {
              playlistAdapter.setPlaylist(t);
            }
          }
        }
        else {
          this.activity.audioService.setPlaylist(this.activity.playlist);
          this.activity.audioService.refresh();
          this.activity.audioService.setAutoPlay(false);
        }
        if (this.activity.refreshPending) {
          this.activity.refreshList(this.activity.getListView());
          this.activity.refreshPending = false;
        }
      }
    }
    this.activity.updatePlaybackControls();
  }

  @Override
  public final void onServiceDisconnected(final ComponentName componentName) {
    this.activity.serviceConnected = false;
  }
}
