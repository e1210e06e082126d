/*
 * When the player service binds, it stores the service, updates the seek bar and reconciles
 * playlists. A non-empty service playlist that matches is adopted by the activity and its adapter,
 * while a null or empty one receives the activity's playlist. Either way the service is refreshed
 * and autoplay is turned off; a non-matching non-empty playlist is left in place.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerConnection3
  implements ServiceConnection
{
  final Audio121158 activity;
  
  PlayerConnection3(Audio121158 activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onServiceConnected(ComponentName name, IBinder service)
  {
    this.activity.audioService = (AudioService)((ServiceBinder)service).getService();
    this.activity.serviceBound = true;
    this.activity.updateSeekBar();
    // The progress ticker is resumed only when the player is paused.
    if (this.activity.audioService.getState() == PlayerState.Paused) {
      this.activity.resumeProgressTicker();
    }
    if ((this.activity.playlist != null) && (this.activity.audioService != null))
    {
      Playlist servicePlaylist = this.activity.audioService.getPlaylist();
      if ((servicePlaylist != null) && (servicePlaylist.size() != 0))
      {
        // Adopt the service's playlist when it matches the one shown here
        if (this.activity.playlist.isSamePlaylist(servicePlaylist))
        {
          this.activity.playlist = servicePlaylist;
          this.activity.audioService.refresh();
          AudioService audioService = this.activity.audioService;
          audioService.setAutoPlay(false);
          PlaylistAdapter adapter = (PlaylistAdapter)this.activity.getListAdapter();
          if (adapter != null) {
            adapter.setPlaylist(servicePlaylist);
          }
        }
      }
      else
      {
        this.activity.audioService.setPlaylist(this.activity.playlist);
        this.activity.audioService.refresh();
        AudioService audioService = this.activity.audioService;
        audioService.setAutoPlay(false);
      }
      // A pending reload starts track 0 after the playlist is settled, and the flag is cleared so
      // it fires once.
      if (this.activity.needsReload)
      {
        this.activity.playTrack(0);
        this.activity.needsReload = false;
      }
    }
    // Mode indicators are updated whether or not a playlist exists.
    this.activity.updateModeIndicators();
  }
  
  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    // Only the bound flag is cleared; audioService keeps its reference.
    this.activity.serviceBound = false;
  }
}
