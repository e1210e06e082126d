/*
 * Binds an Audio121155 to an AudioService and brings their playlists into step. On connect it
 * stores the service, updates the seek bar, and starts progress polling when the player is Paused.
 * It then adopts the service playlist if it is the same playlist, or hands its own playlist to the
 * service when the service has none. A pending sync then plays the first track, and the mode
 * indicators are updated. On disconnect only the bound flag is cleared.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection10 implements ServiceConnection {
  final Audio121155 activity;

  PlayerServiceConnection10(Audio121155 audio1155) {
    activity = audio1155;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder) {
    // The binder must be a ServiceBinder that wraps an AudioService, or these casts throw
    // ClassCastException.
    AudioService audioservice = (AudioService)((ServiceBinder)binder).getService();
    activity.mAudioService = audioservice;
    activity.mServiceBound = true;
    activity.updateSeekBar();
    Audio121155.shouldTracePosition();
    if (activity.mAudioService.getState() == PlayerState.Paused)
      Audio121155.startProgressPolling(activity);
    // With no local playlist, no syncing happens and only the mode indicators are updated.
    if (activity.mPlaylist != null && activity.mAudioService != null) {
      Playlist playlist = activity.mAudioService.getPlaylist();
      // A null or empty service playlist counts as none; a nonempty one that is a different
      // playlist leaves both sides as they are.
      if (playlist != null && playlist.size() != 0) {
        // Adopt the service's playlist when it is the same playlist as the local one
        if (activity.mPlaylist.isSamePlaylist(playlist)) {
          activity.mPlaylist = playlist;
          activity.mAudioService.refresh();
          activity.mAudioService.setAutoPlay(Audio121155.isVerboseEnabled());
          Audio121155.isVerboseEnabled();
          PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
          if (adapter != null)
            adapter.setPlaylist(playlist);
        }
      } else {
        // The service has no playlist yet, so hand it the local one
        activity.mAudioService.setPlaylist(activity.mPlaylist);
        activity.mAudioService.refresh();
        activity.mAudioService.setAutoPlay(Audio121155.isVerboseEnabled());
      }
      Audio121155.isVerboseEnabled();
      // The pending flag is cleared right after playFirstTrack, so a later reconnect does not
      // start the first track again.
      if (activity.mPendingPlaylistSync) {
        Audio121155.playFirstTrack(activity);
        Audio121155.clearPendingPlaylistSync(activity);
      }
    }
    // The mode indicators are updated last, whether or not the playlist sync ran.
    Audio121155.updateModeIndicators(activity);
  }

  @Override
  public final void onServiceDisconnected(ComponentName componentname) {
    activity.mServiceBound = false;
  }
}
