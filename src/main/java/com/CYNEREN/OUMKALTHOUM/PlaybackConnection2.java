/*
 * When the playback service binds, it stores the service in the activity and brings the seek bar,
 * controls and mode icons up to date. It also sorts out which playlist to use. A non-empty service
 * playlist that matches is adopted by the activity and its adapter; a null or empty one is
 * replaced by the activity's playlist. In both cases the service is refreshed and autoplay is
 * turned off, while a non-empty playlist that doesn't match is left alone.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackConnection2
  implements ServiceConnection
{
  final Audio121175 activity;
  
  PlaybackConnection2(Audio121175 activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onServiceConnected(ComponentName name, IBinder service)
  {
    this.activity.service = (AudioService)((ServiceBinder)service).getService();
    this.activity.serviceBound = true;
    this.activity.updateSeekBar();
    // Only a paused player triggers updatePlayPauseButtons(false) and restarts controlsHelper.
    if (this.activity.service.getState() == PlayerState.Paused) {
      this.activity.updatePlayPauseButtons(false);
      this.activity.controlsHelper.start();
    }
    if ((this.activity.playlist != null) && (this.activity.service != null))
    {
      Playlist servicePlaylist = this.activity.service.getPlaylist();
      if ((servicePlaylist != null) && (servicePlaylist.size() != 0))
      {
        // Adopt the service's playlist when it matches the one shown here
        if (this.activity.playlist.isSamePlaylist(servicePlaylist))
        {
          this.activity.playlist = servicePlaylist;
          this.activity.service.refresh();
          AudioService audioService = this.activity.service;
          audioService.setAutoPlay(false);
          PlaylistAdapter adapter = (PlaylistAdapter)this.activity.getListAdapter();
          if (adapter != null) {
            adapter.setPlaylist(servicePlaylist);
          }
        }
      }
      else
      {
        this.activity.service.setPlaylist(this.activity.playlist);
        this.activity.service.refresh();
        AudioService audioService = this.activity.service;
        audioService.setAutoPlay(false);
      }
      // A pending selection refresh runs once the playlist is settled, and the flag is then
      // cleared so it happens only once.
      if (this.activity.needsSelectionRefresh)
      {
        this.activity.refreshList(this.activity.getListView());
        this.activity.needsSelectionRefresh = false;
      }
    }
    // The shuffle and repeat icons are refreshed even when the activity has no playlist.
    this.activity.updateShuffleIcon(this.activity.getShuffleMode());
    this.activity.updateRepeatIcon(this.activity.getRepeatMode());
  }
  
  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    // Only the bound flag is reset; the service reference stays set.
    this.activity.serviceBound = false;
  }
}
