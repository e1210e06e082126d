/*
 * Applies results from the playlist manager service to an Audio121148 screen. For PLAYLIST_LOADED
 * and PLAYLIST_EXPANDED it takes the playlist the manager left in its static current slot and
 * gives it the repeat and shuffle modes read by the activity. It then hands that playlist to the
 * audio service and rebuilds the list and the mode icons. PLAYLIST_NOT_LOADED starts an expansion,
 * whose answer comes back here as PLAYLIST_EXPANDED; that answer, and an ERROR_EXPANDING status,
 * hide the refresh spinner.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121148$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio121148 activity;

	public Audio121148$PlaylistManagerReceiver(final Audio121148 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent i) {
		final String action = i.getAction();
		if ("com.CYNEREN.OUMKALTHOUM.Audio121148.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {
			// Computed before activity.playlist is replaced, so it tells whether the service held
			// no playlist or the screen's previous one. It can only become true while audioService
			// is non-null, which the setPlaylist call below relies on.
			boolean isCurrent = false;
			if (activity.audioService != null) {
				final Playlist servicePlaylist = activity.audioService.getPlaylist();
				if (servicePlaylist == null
						|| (servicePlaylist != null && servicePlaylist
								.isSamePlaylist(activity.playlist))) {
					isCurrent = true;
				}
			}
			// Read from the activity's preferences first, so the freshly loaded playlist carries
			// the current modes rather than whatever modes it came with.
			final RepeatMode repeatMode = activity.getRepeatMode();
			final PlayOrder shuffleMode = activity.getShuffleMode();
			final Playlist playlist = Audio121148_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(shuffleMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				activity.updateModeIndicators();
				// Only the loaded case saves here; expandPlaylist already sends
				// SAVE_AFTER_EXPANDING with its request.
				activity.savePlaylist();
				if (isCurrent) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.refreshPlaybackControls();
				if (activity.audioService != null && activity.isPlayingThisPlaylist()) {
					if (activity.audioService.getState() == PlayerState.Paused) {
						activity.pauseProgressTimer();
					}
				}
			}
		} else if ("com.CYNEREN.OUMKALTHOUM.Audio121148.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			activity.expandPlaylist();
		} else if ("com.CYNEREN.OUMKALTHOUM.Audio121148.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			boolean isCurrent = false;
			if (activity.audioService != null) {
				final Playlist servicePlaylist = activity.audioService.getPlaylist();
				if (servicePlaylist == null
						|| (servicePlaylist != null && servicePlaylist
								.isSamePlaylist(activity.playlist))) {
					isCurrent = true;
				}
			}
			final RepeatMode repeatMode = activity.getRepeatMode();
			final PlayOrder shuffleMode = activity.getShuffleMode();
			final Playlist playlist = Audio121148_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(shuffleMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				activity.updateModeIndicators();
				if (isCurrent) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			activity.hideProgressIndicator();
		} else if ("com.CYNEREN.OUMKALTHOUM.Audio121148.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {
		} else if ("com.CYNEREN.OUMKALTHOUM.Audio121148.PlaylistManager.broadcast.ERROR".equals(action)) {
			final String statusName = i.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				// The STATUS extra must name a PlaylistStatus constant or valueOf throws; only
				// ERROR_EXPANDING changes anything.
				final PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				switch (status) {
					case ERROR_EXPANDING:
						activity.hideProgressIndicator();
						break;
					default:
						break;
				}
			}
		}
	}
}
