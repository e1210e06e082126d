/*
 * Reacts to playlist manager broadcasts. On a loaded or expanded playlist it adopts the manager's
 * static playlist, reapplies the stored repeat and shuffle modes, passes it to the service, and
 * rebuilds the list and icons. A failed load starts an expansion. An expansion result or an
 * expansion error hides the refresh spinner. The playing flag is computed before activity.playlist
 * is replaced, so it describes the playlist that was on screen.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Adapts the information returned through broadcast intents by the playlist
 * manager to the activity
 */
public class Audio121175$PlaylistManagerReceiver extends BroadcastReceiver {
	/**
	 * Activity that owns the playlist, service and list; fixed at construction.
	 */
	final Audio121175 activity;

	public Audio121175$PlaylistManagerReceiver(Audio121175 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.CYNEREN.OUMKALTHOUM.Audio121175.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// True when the service has no playlist yet or holds the same playlist as the one
			// being replaced; decides whether the service is given the new one and refreshed.
			boolean playing = activity.service != null && (activity.service.getPlaylist() == null || activity.service.getPlaylist().isSamePlaylist(activity.playlist));

			// Modes come from preferences first and are applied to the incoming playlist, so the
			// user's stored choice wins over whatever the loaded playlist carries.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder shuffleMode = activity.getShuffleMode();

			// The result travels through a static field of the manager, not the intent; null means
			// nothing to adopt and every UI update below is skipped.
			Playlist datasetPlaylist = Audio121175_PlaylistManager.getPlaylist();
			if (datasetPlaylist != null) {
				activity.playlist = datasetPlaylist;

				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(shuffleMode);

				// Carries the current index and player state over from the service's playlist when
				// it is the same playlist.
				activity.updateServicePlaylist(activity.playlist);

				/*
				 * Rebuild the user interface with the current playlist
				 */
				activity.refreshList(activity.getListView());

				/*
				 * Update the status indicators
				 */
				activity.updateShuffleIcon(activity.getShuffleMode());
				activity.updateRepeatIcon(activity.getRepeatMode());

				/*
				 * Save the reloaded playlist
				 */
				activity.savePlaylist();

				// Makes sure the service holds the new object and refreshes it, even when
				// updateServicePlaylist returned early.
				if (playing) {
					activity.service.setPlaylist(activity.playlist);
					activity.service.refresh();
				}

				// Run after the swap because isPlaylistPlaying compares the new activity.playlist
				// with the service's.
				activity.updateSeekBar();

				// While paused, the current time blinks.
				if (activity.service != null && activity.isPlaylistPlaying() && activity.service.getState() == PlayerState.Paused) {
					if (activity.controlsHelper != null) {
						activity.controlsHelper.start();
					}
				}
			}
		} else if ("com.CYNEREN.OUMKALTHOUM.Audio121175.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {

			/* Expand the default playlist */
			activity.expandPlaylist();
		} else if ("com.CYNEREN.OUMKALTHOUM.Audio121175.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Same meaning as for a loaded playlist: computed against the playlist being replaced.
			boolean playing = activity.service != null && (activity.service.getPlaylist() == null || activity.service.getPlaylist().isSamePlaylist(activity.playlist));

			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder shuffleMode = activity.getShuffleMode();

			Playlist datasetPlaylist = Audio121175_PlaylistManager.getPlaylist();
			if (datasetPlaylist != null) {
				activity.playlist = datasetPlaylist;

				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(shuffleMode);

				activity.updateServicePlaylist(activity.playlist);

				/*
				 * Rebuild the user interface with the current playlist
				 */
				activity.refreshList(activity.getListView());

				/*
				 * Update the status indicators
				 */
				activity.updateShuffleIcon(activity.getShuffleMode());
				// No savePlaylist here: expandPlaylist already asks the manager to save after
				// expanding.
				activity.updateRepeatIcon(activity.getRepeatMode());

				if (playing) {
					activity.service.setPlaylist(activity.playlist);
					activity.service.refresh();
				}
			}
			// Hidden even when no playlist was delivered, so the spinner always stops after an
			// expansion broadcast.
			activity.hideRefreshSpinner();
		} else if ("com.CYNEREN.OUMKALTHOUM.Audio121175.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

		} else if ("com.CYNEREN.OUMKALTHOUM.Audio121175.PlaylistManager.broadcast.ERROR".equals(action)) {
			/*
			 * An error occurred in the playlist service; stop the refresh
			 * progress if expanding failed
			 */
			String status = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS");

			if (status != null) {
				// valueOf throws IllegalArgumentException for a status name that is not a
				// PlaylistStatus constant.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);

				switch (playlistStatus) {
				// Only an expansion failure stops the spinner; other errors leave the refresh
				// state as it is.
				case ERROR_EXPANDING:
					activity.hideRefreshSpinner();
					break;
				default:
					break;
				}
			}
		}
	}

}
