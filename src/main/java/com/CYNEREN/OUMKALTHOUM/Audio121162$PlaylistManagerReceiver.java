/*
 * Applies Audio121162_PlaylistManager results to Audio121162. A loaded or expanded playlist is
 * taken from the manager's static current playlist and given the repeat and shuffle modes the
 * activity has stored. It is then synced into AudioService and shown. A failed load leads to
 * expandPlaylist, and an expansion error only hides the refresh spinner.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121162$PlaylistManagerReceiver extends BroadcastReceiver {

	/**
	 * Set once by the constructor. The receiver reads and replaces the activity's package-visible
	 * playlist directly.
	 */
	final Audio121162 activity;

	public Audio121162$PlaylistManagerReceiver(
			final Audio121162 activity) {
		super();
		this.activity = activity;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
	 * android.content.Intent)
	 */
	@Override
	public void onReceive(final Context context, final Intent intent) {
		Playlist newPlaylist = null;
		final String action = intent.getAction();
		if ("com.CYNEREN.OUMKALTHOUM.Audio121162.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {
			// Decided before activity.playlist is replaced. The service gets the new list only if
			// it has none or is playing the list about to be replaced; checking after the
			// assignment would compare against the new list instead.
			boolean switchServicePlaylist = false;
			if (activity.audioService != null) {
				if (activity.audioService.getPlaylist() == null
						|| activity.audioService.getPlaylist().isSamePlaylist(
								activity.playlist)) {
					switchServicePlaylist = true;
				}
			}
			// Modes come from the activity's stored preferences and override whatever the loaded
			// playlist carries, so a reload keeps the user's choice.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder order = activity.getShuffleMode();
			newPlaylist = Audio121162_PlaylistManager.getCurrentPlaylist();
			// A null current playlist from the manager leaves the activity and the service
			// unchanged.
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(order);
				// This runs after the assignment, so inside syncServicePlaylist the field and the
				// argument are the same object.
				activity.syncServicePlaylist(activity.playlist);
				activity.populateList(activity.getListView());
				activity.updateModeIndicators();
				// Only the loaded branch saves. The expanded branch does not, because
				// expandPlaylist already asks the manager to save after expanding.
				activity.savePlaylist();
				// When the service had no playlist or held the replaced one, it is pointed at the
				// new object and refreshed.
				if (switchServicePlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.refreshSeekBar();
				// Restarts the paused-state blink if the service is paused on this list.
				if (activity.audioService != null
						&& activity.isPlayingPlaylist()
						&& activity.audioService.getState() == PlayerState.Paused) {
					activity.startBlinking();
				}
			}
		} else if ("com.CYNEREN.OUMKALTHOUM.Audio121162.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// A failed load falls back to rebuilding the list from the resource arrays.
			activity.expandPlaylist();
		} else if ("com.CYNEREN.OUMKALTHOUM.Audio121162.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			boolean switchServicePlaylist = false;
			if (activity.audioService != null) {
				if (activity.audioService.getPlaylist() == null
						|| activity.audioService.getPlaylist().isSamePlaylist(
								activity.playlist)) {
					switchServicePlaylist = true;
				}
			}
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder order = activity.getShuffleMode();
			newPlaylist = Audio121162_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(order);
				activity.syncServicePlaylist(activity.playlist);
				activity.populateList(activity.getListView());
				activity.updateModeIndicators();
				if (switchServicePlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// The spinner is hidden even when no playlist was delivered.
			activity.hideRefreshProgress();
		} else if ("com.CYNEREN.OUMKALTHOUM.Audio121162.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {
		} else if ("com.CYNEREN.OUMKALTHOUM.Audio121162.PlaylistManager.broadcast.ERROR".equals(action)) {
			final String statusName = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				// The STATUS extra must name a PlaylistStatus constant, or valueOf throws. Only
				// ERROR_EXPANDING has an effect.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusName);
				switch (playlistStatus) {
					case ERROR_EXPANDING: {
						activity.hideRefreshProgress();
						break;
					}
					default:
						break;
				}
			}
		}
	}
}
