/*
 * Receives the playlist manager's broadcasts for the Audio121141 activity. A loaded or expanded
 * playlist is read from the manager's static current playlist, given the saved repeat and shuffle
 * modes, reconciled with the audio service's playlist by syncPlaylist and shown. A failed load
 * triggers an expansion, and an expansion error stops the refresh spinner. The activity creates
 * this receiver in onStart with itself as target and unregisters it in onStop.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121141$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio121141 activity;
	
	public Audio121141$PlaylistManagerReceiver(
		Audio121141 activity) {
		super ();
		this.activity = activity;
	}

	/**
	 * Hands playlist to the service while keeping the playback position. When the service holds a
	 * different playlist object for the same list, the service's current track is located in the
	 * new one and made current. A service playlist for some other list returns early and leaves
	 * the service untouched. Otherwise the service's player state is copied over, and the service
	 * gets the playlist and refreshes.
	 */
	private static void syncPlaylist (
			Audio121141 activity,
			Playlist playlist) {
		if (activity.audioService != null && playlist != null) {
			Playlist servicePlaylist = activity.audioService.getPlaylist ();
			if (servicePlaylist != null) {
				if (!servicePlaylist.equals (activity.playlist)) {
					if (!servicePlaylist.isSamePlaylist (playlist)) {
						return;
					}
					// Synch the old current position for a previously
					// playing playlist so playback will resume where
					// it left off.
					int currentPosition = servicePlaylist.getCurrentIndex ();
					// The service's own index is trusted only if it still points at the item the
					// service is playing; otherwise that item is searched for, first as an object
					// and then by URI. Example: the service index is 3 but its current item sits
					// at 5 in the new list, so indexOf gives 5.
					if (currentPosition == -1 ||
							!AudioItem.isSameItem (
								servicePlaylist.getItem (currentPosition),
								activity.audioService.getCurrentItem ())) {
						AudioItem item = activity.audioService.getCurrentItem ();
						if (item != null) {
							// Try to match by the item first, and the file
							// name second.
							currentPosition = playlist.indexOf (item);
							if (currentPosition == -1) {
								currentPosition = playlist.indexOfUri (item.getUri ());
							}
						}
						else {
							// -1 fails isValidIndex below, so the new playlist keeps its own
							// current index.
							currentPosition = -1;
						}
					}
					if (playlist.isValidIndex (currentPosition)) {
						playlist.setCurrentIndex (currentPosition);
					}
				}
				playlist.setPlayerState (activity.audioService.getState ());
			}
			// Also reached when the service has no playlist yet, so a first load installs this
			// one.
			activity.audioService.setPlaylist (
				playlist);
			activity.audioService.refresh ();
		}
	}

	@Override
	public void onReceive (
			Context context,
			Intent intent) {
		String action = intent.getAction ();
		Audio121141 activity = this.activity;
		if ("com.CYNEREN.OUMKALTHOUM.Audio121141.PlaylistManager.broadcast.PLAYLIST_LOADED".equals (
				action)) {
			// Computed before activity.playlist is replaced, so it compares the service with the
			// list shown before this broadcast; a service with no playlist counts as playing it.
			boolean playingPlaylist =
				activity.audioService != null &&
					(activity.audioService.getPlaylist () == null ||
						activity.audioService.getPlaylist ().isSamePlaylist (
							activity.playlist));
			RepeatMode repeatMode = activity.getRepeatMode ();
			PlayOrder order = activity.getShuffleMode ();
			Playlist newPlaylist = Audio121141_PlaylistManager.getCurrentPlaylist ();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode (repeatMode);
				activity.playlist.setPlayOrder (order);
				syncPlaylist (activity, activity.playlist);
				activity.refreshList (activity.getListView ());
				activity.updateModeIndicators ();
				// Only the load path saves here; expansion is requested with SAVE_AFTER_EXPANDING,
				// and the expanded branch below does not call savePlaylist.
				activity.savePlaylist ();
				if (playingPlaylist) {
					activity.audioService.setPlaylist (activity.playlist);
					activity.audioService.refresh ();
				}
				activity.updateSeekBar ();
				// A load that arrives while playback is paused restarts the blinking time, which
				// updateSeekBar does not do.
				if (activity.audioService != null &&
						activity.isPlayingPlaylist () &&
							activity.audioService.getState () ==
								PlayerState.Paused) {
					activity.startBlinking ();
				}
			}
		}
		else if ("com.CYNEREN.OUMKALTHOUM.Audio121141.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals (
				action)) {
			// Try expanding the playlist.
			activity.expandPlaylist ();
		}
		else if ("com.CYNEREN.OUMKALTHOUM.Audio121141.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals (
				action)) {
			boolean playingPlaylist =
				activity.audioService != null &&
					(activity.audioService.getPlaylist () == null ||
						activity.audioService.getPlaylist ().isSamePlaylist (
							activity.playlist));
			RepeatMode repeatMode = activity.getRepeatMode ();
			PlayOrder order = activity.getShuffleMode ();
			Playlist newPlaylist = Audio121141_PlaylistManager.getCurrentPlaylist ();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode (repeatMode);
				activity.playlist.setPlayOrder (order);
				syncPlaylist (activity, activity.playlist);
				activity.refreshList (activity.getListView ());
				activity.updateModeIndicators ();
				if (playingPlaylist) {
					activity.audioService.setPlaylist (activity.playlist);
					activity.audioService.refresh ();
				}
			}
			// Runs even when the manager has no playlist, so the spinner shown by expandPlaylist
			// stops once any expansion result arrives.
			activity.hideRefreshProgress ();
		}
		else if ("com.CYNEREN.OUMKALTHOUM.Audio121141.PlaylistManager.broadcast.PLAYLIST_SAVED".equals (
				action)) {
			// Nothing to do once the playlist is saved.
		}
		else if ("com.CYNEREN.OUMKALTHOUM.Audio121141.PlaylistManager.broadcast.ERROR".equals (
				action)) {
			String status = intent.getStringExtra ("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS");
			if (status != null) {
				// valueOf throws on a STATUS that is not a PlaylistStatus name; only
				// ERROR_EXPANDING needs action, since the spinner tracks expansion.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf (status);
				switch (playlistStatus) {
				case ERROR_EXPANDING:
					activity.hideRefreshProgress ();
					break;
				default:
					break;
				}
			}
		}
	}
}
