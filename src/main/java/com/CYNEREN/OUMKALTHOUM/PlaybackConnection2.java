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
  final Audio121157 activity;
  
  PlaybackConnection2(Audio121157 paramAudio121157)
  {
    this.activity = paramAudio121157;
  }
  
  @Override
  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    this.activity.audioService = (AudioService)((ServiceBinder)paramIBinder).getService();
    this.activity.audioServiceBound = true;
    this.activity.updateSeekBar();
    Audio121157.getLogTag();
    // A paused service shows the paused state right away, since no progress update will arrive to
    // show it.
    if (this.activity.audioService.getState() == PlayerState.Paused) {
      this.activity.showPausedState();
    }
    if ((this.activity.playlist != null) && (this.activity.audioService != null))
    {
      Playlist localPlaylist = this.activity.audioService.getPlaylist();
      // An equivalent service playlist replaces this screen's copy, and the adapter is pointed at
      // it.
      if ((localPlaylist != null) && (localPlaylist.size() != 0))
      {
        // Adopt the service's playlist when it matches the one shown here
        if (this.activity.playlist.isEquivalent(localPlaylist))
        {
          this.activity.playlist = localPlaylist;
          this.activity.audioService.notifyPlaylistChanged();
          AudioService localAudioService = this.activity.audioService;
          localAudioService.setClientTag(Audio121157.getClientTag());
          Audio121157.getClientTag();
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
        this.activity.audioService.setPlaylist(this.activity.playlist);
        this.activity.audioService.notifyPlaylistChanged();
        AudioService localAudioService = this.activity.audioService;
        localAudioService.setClientTag(Audio121157.getClientTag());
      }
      Audio121157.getClientTag();
      // Auto start runs only after the playlist is settled. It is reset so it fires once per
      // request.
      if (this.activity.pendingAutoStart)
      {
        this.activity.autoStartPlayback();
        this.activity.resetAutoStart();
      }
    }
    // Controls are refreshed even when no playlist is set.
    this.activity.updatePlayerControls();
  }
  
  @Override
  public final void onServiceDisconnected(ComponentName paramComponentName)
  {
    this.activity.audioServiceBound = false;
  }
}
