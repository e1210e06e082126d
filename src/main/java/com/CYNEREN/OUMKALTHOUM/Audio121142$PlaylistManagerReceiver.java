/*
 * Reacts to the playlist manager's broadcasts for Audio121142. When a saved playlist is loaded or
 * a new one is expanded, it takes the manager's current playlist, reapplies the repeat and shuffle
 * modes stored in preferences, syncs the audio service and refreshes the list and indicators. A
 * failed load starts an expansion instead, and an expansion error hides the progress spinner. The
 * service is given the new playlist only if it had none or was playing the activity's previous
 * one.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121142$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio121142 activity;

	public Audio121142$PlaylistManagerReceiver(Audio121142 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.CYNEREN.OUMKALTHOUM.Audio121142.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {
			// Computed before activity.playlist is replaced below, because it compares the
			// service's playlist with the old one.
			boolean syncService = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

			// The stored modes are read first so they override whatever modes the loaded playlist
			// carries.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getShuffleMode();

			Playlist expandedPlaylist = Audio121142_PlaylistManager
					.getCurrentPlaylist();
			// A null current playlist leaves the activity and the service untouched.
			if (expandedPlaylist != null) {
				activity.playlist = expandedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);

				activity.syncServicePlaylist(activity.playlist);

				activity.updateListAdapter(activity.getListView());
				activity.updateShuffleIndicator(activity.getShuffleMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());

				// Only this branch saves; for an expansion, expandPlaylist asks the manager to
				// save through its SAVE_AFTER_EXPANDING extra.
				activity.savePlaylist();

				// Hand the new playlist to the service if it was playing the
				// old one.
				if (syncService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}

				activity.updatePlaybackUi();
				if (activity.audioService != null && activity.isPlayingPlaylist()) {
					// A paused service makes the time blink.
					if (activity.audioService.getState() == PlayerState.Paused) {
						if (activity.progressUpdater != null) {
							activity.progressUpdater.start();
						}
					}
				}
			}
		} else if ("com.CYNEREN.OUMKALTHOUM.Audio121142.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// Expand the playlist if no saved one could be loaded.
			activity.expandPlaylist();
		} else if ("com.CYNEREN.OUMKALTHOUM.Audio121142.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			boolean syncService = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getShuffleMode();

			Playlist expandedPlaylist = Audio121142_PlaylistManager
					.getCurrentPlaylist();
			if (expandedPlaylist != null) {
				activity.playlist = expandedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);

				activity.syncServicePlaylist(activity.playlist);

				activity.updateListAdapter(activity.getListView());
				activity.updateShuffleIndicator(activity.getShuffleMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());

				// Hand the new playlist to the service if it was playing the
				// old one.
				if (syncService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}

			// The spinner is hidden even when the manager has no expanded playlist to offer.
			activity.hideProgressIndicator();
		} else if ("com.CYNEREN.OUMKALTHOUM.Audio121142.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {
			// Nothing to do once the playlist is saved.
		} else if ("com.CYNEREN.OUMKALTHOUM.Audio121142.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent
					.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS");
			// A status name that is not a PlaylistStatus constant is ignored; among valid ones
			// only ERROR_EXPANDING has an effect.
			if (status != null) {
				PlaylistStatus playlistStatus;
				try {
					playlistStatus = PlaylistStatus.valueOf(status);
				} catch (IllegalArgumentException e) {
					return;
				}

				switch (playlistStatus) {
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
