package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the playback service to this screen and settles which playlist both sides use.
 */
final class PlayerConnection3
  implements ServiceConnection
{
  final Audio121158 activity;
  
  PlayerConnection3(Audio121158 paramAudio121158)
  {
    this.activity = paramAudio121158;
  }
  
  @Override
  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    this.activity.audioService = (AudioService)((ServiceBinder)paramIBinder).getService();
    this.activity.serviceBound = true;
    this.activity.updateSeekBar();
    // A paused service shows the paused state at once, since no progress update will arrive to
    // show it.
    if (this.activity.audioService.getState() == PlayerState.Paused) {
      this.activity.resumeProgressTicker();
    }
    if ((this.activity.playlist != null) && (this.activity.audioService != null))
    {
      Playlist localPlaylist = this.activity.audioService.getPlaylist();
      // An equivalent, non-empty service playlist replaces this screen's copy and the adapter.
      if ((localPlaylist != null) && (localPlaylist.size() != 0))
      {
        // Adopt the service's playlist when it matches the one shown here
        if (this.activity.playlist.isSamePlaylist(localPlaylist))
        {
          this.activity.playlist = localPlaylist;
          this.activity.audioService.refresh();
          AudioService localAudioService = this.activity.audioService;
          localAudioService.setAutoPlay(false);
          PlaylistAdapter localPlaylistAdapter = (PlaylistAdapter)this.activity.getListAdapter();
          if (localPlaylistAdapter != null) {
            localPlaylistAdapter.setPlaylist(localPlaylist);
          }
        }
      }
      else
      {
        // A null or empty service playlist gets this screen's playlist. If the service's list is
        // non-empty but not equivalent, both keep their own.
        this.activity.audioService.setPlaylist(this.activity.playlist);
        this.activity.audioService.refresh();
        AudioService localAudioService = this.activity.audioService;
        localAudioService.setAutoPlay(false);
      }
      // The reload runs only after the playlist is settled. It is reset so it fires once.
      if (this.activity.needsReload)
      {
        this.activity.playTrack(0);
        this.activity.needsReload = false;
      }
    }
    // Controls are refreshed even when no playlist is set.
    this.activity.updateModeIndicators();
  }
  
  @Override
  public final void onServiceDisconnected(ComponentName paramComponentName)
  {
    this.activity.serviceBound = false;
  }
}
