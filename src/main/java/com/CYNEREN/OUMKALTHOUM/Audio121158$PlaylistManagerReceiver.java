/*
 * Applies playlist-manager results to the list screen. A loaded or expanded playlist is taken from
 * Audio121158_PlaylistManager.getCurrentPlaylist, given the repeat and shuffle modes stored in
 * preferences, set as the activity's playlist, passed to the service and shown in the list; a
 * failed load starts an expansion instead. isCurrent is computed before the activity's playlist is
 * replaced, so it tells whether the service was playing the old one. Expansion results and
 * expansion errors both stop the refresh spinner.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121158$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio121158 activity;
	
	public Audio121158$PlaylistManagerReceiver(Audio121158 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		boolean isCurrent = true;
		String action = intent.getAction();
		if ("com.CYNEREN.OUMKALTHOUM.Audio121158.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// && binds tighter than ||: isCurrent turns false when there is no service, or when
			// the service holds a playlist that isn't this one; a service with no playlist counts
			// as current.
			if (activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
				isCurrent = false;
			}
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder order = activity.getShuffleMode();
			// The result comes through the manager's static current playlist, not the intent; null
			// means nothing is applied.
			Playlist playlist = Audio121158_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				// Apply the current modes before using the new playlist.
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(order);
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				activity.updateModeIndicators();
				// Only the load path saves here; expansion asks the manager to save itself with
				// SAVE_AFTER_EXPANDING.
				activity.savePlaylist();
				if (isCurrent) {
					// isCurrent true means audioService was non-null at the check above.
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.updateSeekBar();
				// A paused service gets the time blink after updateSeekBar.
				if (activity.audioService != null && activity.isPlaylistActive() && activity.audioService.getState() == PlayerState.Paused) {
					activity.resumeProgressTicker();
				}
			}
		} else if ("com.CYNEREN.OUMKALTHOUM.Audio121158.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Nothing usable was saved, so build the playlist again.
			activity.expandPlaylist();
		} else if ("com.CYNEREN.OUMKALTHOUM.Audio121158.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			if (activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
				isCurrent = false;
			}
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder order = activity.getShuffleMode();
			Playlist playlist = Audio121158_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				// Apply the current modes before using the new playlist.
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(order);
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				activity.updateModeIndicators();
				if (isCurrent) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// Runs even when no playlist came back, so the spinner started by expandPlaylist is
			// cleared either way.
			activity.hideRefreshProgress();
		} else if ("com.CYNEREN.OUMKALTHOUM.Audio121158.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do once the playlist is saved.
		} else if ("com.CYNEREN.OUMKALTHOUM.Audio121158.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS");
			if (status != null) {
				// STATUS must name a PlaylistStatus constant; only ERROR_EXPANDING has an effect,
				// stopping the spinner.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
				switch (playlistStatus) {
					case ERROR_EXPANDING:
						activity.hideRefreshProgress();
						break;
					default:
						break;
				}
			}
		}
	}
}
