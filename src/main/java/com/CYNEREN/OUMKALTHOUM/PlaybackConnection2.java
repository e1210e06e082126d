package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the playback service to this screen and settles which playlist both sides use.
 */
final class PlaybackConnection2
  implements ServiceConnection
{
  final Audio121175 activity;
  
  PlaybackConnection2(Audio121175 paramAudio121175)
  {
    this.activity = paramAudio121175;
  }
  
  @Override
  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    this.activity.service = (AudioService)((ServiceBinder)paramIBinder).getService();
    this.activity.serviceBound = true;
    this.activity.updateSeekBar();
    // A paused service shows the paused state right away, since no progress update will arrive to
    // show it.
    if (this.activity.service.getState() == PlayerState.Paused) {
      this.activity.updatePlayPauseButtons(false);
      this.activity.controlsHelper.start();
    }
    if ((this.activity.playlist != null) && (this.activity.service != null))
    {
      Playlist localPlaylist = this.activity.service.getPlaylist();
      // An equivalent service playlist replaces this screen's copy, and the adapter is pointed at
      // it.
      if ((localPlaylist != null) && (localPlaylist.size() != 0))
      {
        // Adopt the service's playlist when it matches the one shown here
        if (this.activity.playlist.isSamePlaylist(localPlaylist))
        {
          this.activity.playlist = localPlaylist;
          this.activity.service.refresh();
          AudioService localAudioService = this.activity.service;
          localAudioService.setAutoPlay(false);
          PlaylistAdapter localPlaylistAdapter = (PlaylistAdapter)this.activity.getListAdapter();
          if (localPlaylistAdapter != null) {
            localPlaylistAdapter.setPlaylist(localPlaylist);
          }
        }
      }
      else
      {
        // A null or empty service playlist gets this screen's playlist. If the service's playlist
        // is non-empty but not equivalent, both keep their own.
        this.activity.service.setPlaylist(this.activity.playlist);
        this.activity.service.refresh();
        AudioService localAudioService = this.activity.service;
        localAudioService.setAutoPlay(false);
      }
      // Auto start runs only after the playlist is settled. It is reset so it fires once per
      // request.
      if (this.activity.needsSelectionRefresh)
      {
        this.activity.refreshList(this.activity.getListView());
        this.activity.needsSelectionRefresh = false;
      }
    }
    // Controls are refreshed even when no playlist is set.
    this.activity.updateShuffleIcon(this.activity.getShuffleMode());
    this.activity.updateRepeatIcon(this.activity.getRepeatMode());
  }
  
  @Override
  public final void onServiceDisconnected(ComponentName paramComponentName)
  {
    this.activity.serviceBound = false;
  }
}
