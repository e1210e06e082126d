package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection8
  implements ServiceConnection
{
  final Audio121130 activity;

  PlaybackServiceConnection8(Audio121130 audio)
  {
    this.activity = audio;
  }

  @Override
  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    // The binder must be a ServiceBinder holding an AudioService, otherwise these casts throw
    // ClassCastException.
    activity.audioService = ((AudioService)((ServiceBinder)paramIBinder).getService());
    activity.serviceBound = true;
    activity.refreshSeekBar();

    Audio121130 audioTemp = activity;
    Audio121130.access$4000();
    // access$6800 runs only when the service reports Paused.
    if (activity.audioService.getState() == PlayerState.Paused)
    {
      Audio121130.access$6800(activity);
    }

    if ((activity.playlist != null) && (activity.audioService != null))
    {
      Playlist playlist = activity.audioService.getPlaylist();
      // A missing or empty service playlist is replaced by this activity's playlist.
      if ((playlist == null) || (playlist.size() == 0))
      {
        activity.audioService.setPlaylist(activity.playlist);
        activity.audioService.onPlaylistChanged();
        activity.audioService.setOwner(Audio121130.access$4800());
      }
      else if (activity.playlist.matches(playlist))
      {
        activity.playlist = playlist;

        activity.audioService.onPlaylistChanged();
        activity.audioService.setOwner(Audio121130.access$4800());

        Audio121130.access$4800();
        PlaylistAdapter localPlaylistAdapter = (PlaylistAdapter)activity.getListAdapter();
        if (localPlaylistAdapter != null)
        {
          localPlaylistAdapter.setPlaylist(playlist);
        }
      }

      Audio121130.access$4800();

      // pendingRestore is read only while a playlist exists, and it is not cleared here.
      if (activity.pendingRestore)
      {
        Audio121130.access$7600(activity);
        Audio121130.access$7700(activity);
      }
    }

    Audio121130.access$7100(activity);
  }

  @Override
  public final void onServiceDisconnected(ComponentName paramComponentName)
  {
    // Only the bound flag is reset, and audioService keeps its reference.
    activity.serviceBound = false;
  }
}
