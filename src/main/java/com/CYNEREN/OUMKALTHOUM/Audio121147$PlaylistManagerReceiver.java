/*
 * Applies the playlist manager's load, expand and error results to the playlist activity. LOADED
 * and EXPANDED both take the playlist that Audio121147_PlaylistManager.getCurrentPlaylist()
 * returns, give it the shuffle and repeat settings from preferences, hand it to the player service
 * and refresh the list and icons. NOT_LOADED makes the activity request an expansion, whose
 * EXPANDED or ERROR_EXPANDING answer comes back here and hides the refresh spinner. isPlaying is
 * computed from the old playlist field before that field is replaced.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A {@link BroadcastReceiver} to receive state broadcasts from
 * {@link Audio121147_PlaylistManager}.
 */
public class Audio121147$PlaylistManagerReceiver extends BroadcastReceiver {
	/**
	 * These action strings must equal the literals in Audio121147.onStart's IntentFilter for the
	 * manager.
	 */
	private static final String LOADED_BROADCAST =
			"com.CYNEREN.OUMKALTHOUM.Audio121147.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String NOT_LOADED_BROADCAST =
			"com.CYNEREN.OUMKALTHOUM.Audio121147.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String EXPANDED_BROADCAST =
			"com.CYNEREN.OUMKALTHOUM.Audio121147.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String SAVED_BROADCAST =
			"com.CYNEREN.OUMKALTHOUM.Audio121147.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String ERROR_BROADCAST =
			"com.CYNEREN.OUMKALTHOUM.Audio121147.PlaylistManager.broadcast.ERROR";
	private static final String EXTRA_STATUS = "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS";

	/**
	 * Fixed at construction; the activity registers this receiver in onStart and unregisters it in
	 * onStop.
	 */
	final Audio121147 activity;

	public Audio121147$PlaylistManagerReceiver(Audio121147 audioPlaylist) {
		this.activity = audioPlaylist;
	}

	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		final Audio121147 theActivity = activity;

		if (LOADED_BROADCAST.equals(action)) {
			final boolean isPlaying;
			final RepeatMode playlistMode;
			final PlayOrder playlistOrder;

			// Taken before theActivity.playlist is replaced, so it compares the service's list
			// with the playlist shown until now. A service holding no playlist counts as playing,
			// so the new list is pushed to it below.
			isPlaying = (theActivity.audioService != null) ?
					(theActivity.audioService.getPlaylist() == null ||
					theActivity.audioService.getPlaylist().isSamePlaylist
					(theActivity.playlist)) : false;
			// Read from preferences through the activity, so the freshly loaded list takes the
			// user's current shuffle and repeat choice rather than whatever was stored with it.
			playlistMode = theActivity.getRepeatMode();
			playlistOrder = theActivity.getShuffleMode();
			// A null current playlist leaves the activity's list untouched; in the LOADED branch
			// nothing else happens either.
			Playlist p = Audio121147_PlaylistManager.getCurrentPlaylist();
			if (p != null) {
				theActivity.playlist = p;
				theActivity.playlist.setRepeatMode(playlistMode);
				theActivity.playlist.setPlayOrder(playlistOrder);
				theActivity.syncServicePlaylist(theActivity.playlist);
				theActivity.updateList(theActivity.getListView());
				theActivity.updateShuffleIcon(theActivity.getShuffleMode());
				theActivity.updateRepeatIcon(theActivity.getRepeatMode());
				// After loading, the list is saved back through the manager, which also stores it
				// as the manager's current playlist again.
				theActivity.savePlaylist();
				if (isPlaying) {
					// The service takes the new list only when isPlaying held; otherwise
					// syncServicePlaylist above is the only handover.
					theActivity.audioService.setPlaylist(theActivity.playlist);
					theActivity.audioService.refresh();
				}
				theActivity.updateSeekBar();
				// When the service is paused on this list, the progress timer gets start(), as the
				// Paused state does in Audio121147$AudioServiceReceiver.
				if (theActivity.audioService != null &&
						theActivity.isPlayingThisPlaylist() && theActivity.audioService.getState()
						== PlayerState.Paused) {
					if (theActivity.progressTimer != null) {
						theActivity.progressTimer.start();
					}
				}
			}
		} else if (NOT_LOADED_BROADCAST.equals(action)) {
			// A missing or unusable saved list falls back to building the playlist from resources
			// and asking the manager to expand it.
			theActivity.expandPlaylist();
		} else if (EXPANDED_BROADCAST.equals(action)) {
			final boolean isPlaying;
			final RepeatMode playlistMode;
			final PlayOrder playlistOrder;

			isPlaying = (theActivity.audioService != null) ?
					(theActivity.audioService.getPlaylist() == null ||
					theActivity.audioService.getPlaylist().isSamePlaylist
					(theActivity.playlist)) : false;
			playlistMode = theActivity.getRepeatMode();
			playlistOrder = theActivity.getShuffleMode();
			Playlist p = Audio121147_PlaylistManager.getCurrentPlaylist();
			// Same adoption as LOADED, except that no save is requested here.
			if (p != null) {
				theActivity.playlist = p;
				theActivity.playlist.setRepeatMode(playlistMode);
				theActivity.playlist.setPlayOrder(playlistOrder);
				theActivity.syncServicePlaylist(theActivity.playlist);
				theActivity.updateList(theActivity.getListView());
				theActivity.updateShuffleIcon(theActivity.getShuffleMode());
				theActivity.updateRepeatIcon(theActivity.getRepeatMode());
				if (isPlaying) {
					theActivity.audioService.setPlaylist(theActivity.playlist);
					theActivity.audioService.refresh();
				}
			}
			// The spinner is hidden even when no playlist came back, so an expansion never leaves
			// it running.
			theActivity.hideProgressIndicator();
		} else if (SAVED_BROADCAST.equals(action)) {

		} else if (ERROR_BROADCAST.equals(action)) {
			final String statusText = intent.getStringExtra(EXTRA_STATUS);
			if (statusText != null) {
				// Enum.valueOf throws IllegalArgumentException for a name outside PlaylistStatus;
				// only ERROR_EXPANDING changes anything, by hiding the spinner.
				final PlaylistStatus status = PlaylistStatus.
						valueOf(statusText);

				switch (status) {
				case ERROR_EXPANDING:
					theActivity.hideProgressIndicator();
					break;
				}
			}
		}
	}
}
