/*
 * Applies the playlist manager's results to the activity by taking the manager's current playlist.
 * On a load or an expansion, the repeat and shuffle modes stored in preferences are copied onto
 * the new playlist. The playlist is then handed to the service, the list is rebound and the
 * indicators are redrawn. A failed load starts an expansion, and an expansion error only hides the
 * refresh spinner.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121111$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio121111 activity;

	public Audio121111$PlaylistManagerReceiver(Audio121111 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.CYNEREN.OUMKALTHOUM.Audio121111.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced. It is true when the service has no
			// playlist, or when the service's playlist matches the playlist the activity showed
			// until now.
			boolean samePlaylist = (activity.audioService != null) &&
					((activity.audioService.getPlaylist() == null) ||
					(activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
			// The modes are read before the swap, so the new playlist takes the user's stored
			// choices rather than the modes it was built with.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder shuffleMode = activity.getShuffleMode();
			Playlist newPlaylist = Audio121111_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(shuffleMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.bindListAdapter(activity.getListView());
				activity.updateIndicators();
				// Only the load branch saves here; the expand branch relies on the
				// SAVE_AFTER_EXPANDING extra that expandPlaylist sends.
				activity.savePlaylist();

				// samePlaylist can only be true when audioService is non-null.
				if (samePlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.refreshPlayback();
				// A service that is paused on this playlist gets the progress timer restarted, as
				// the Paused state broadcast would do.
				if ((activity.audioService != null) && activity.isPlayingPlaylist() && (activity.audioService.getState() == PlayerState.Paused)) {
					activity.startProgressTimer();
				}
			}
		}
		else if ("com.CYNEREN.OUMKALTHOUM.Audio121111.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			activity.expandPlaylist();
		}
		else if ("com.CYNEREN.OUMKALTHOUM.Audio121111.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Mirrors the load branch, except that it neither saves nor restarts the timer.
			boolean samePlaylist = (activity.audioService != null) &&
					((activity.audioService.getPlaylist() == null) ||
					(activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder shuffleMode = activity.getShuffleMode();
			Playlist newPlaylist = Audio121111_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(shuffleMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.bindListAdapter(activity.getListView());
				activity.updateIndicators();

				if (samePlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// The spinner is hidden even when the manager has no current playlist.
			activity.hideProgress();
		}
		else if ("com.CYNEREN.OUMKALTHOUM.Audio121111.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		}
		else if ("com.CYNEREN.OUMKALTHOUM.Audio121111.PlaylistManager.broadcast.ERROR".equals(action)) {
			String msg = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS");
			if (msg != null) {
				// valueOf throws for a STATUS string that is not a PlaylistStatus name. Only
				// ERROR_EXPANDING is acted on, and it ends the spinner that expandPlaylist
				// started.
				PlaylistStatus status = PlaylistStatus.valueOf(msg);
				switch (status) {
					case ERROR_EXPANDING:
						activity.hideProgress();
						break;
					default:
						break;
				}
			}
		}
	}
}
