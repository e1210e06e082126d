/*
 * Reacts to the playlist manager's broadcasts for Audio121174. LOADED and EXPANDED both take the
 * list the manager last stored, give it the activity's stored repeat and play order, hand it to
 * the service, rebind the list view and refresh the indicators. LOADED also saves the list state
 * and updates the seek bar and blinking, while EXPANDED and ERROR_EXPANDING hide the refresh
 * spinner. NOT_LOADED makes the activity expand the bundled list instead.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121174$PlaylistManagerReceiver extends
		BroadcastReceiver {
	final Audio121174 activity;

	public Audio121174$PlaylistManagerReceiver(Audio121174 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.CYNEREN.OUMKALTHOUM.Audio121174.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			Playlist audioServicePlaylist = null;
			// playlistMatch is decided before activity.playlist is replaced: it is true when the
			// service has no list or holds the same playlist the activity showed, and only then is
			// the service given the new object.
			boolean playlistMatch = false;
			if (activity.audioService != null) {
				audioServicePlaylist = activity.audioService.getPlaylist();
				if (audioServicePlaylist == null
						|| audioServicePlaylist.isSamePlaylist(activity.playlist)) {
					playlistMatch = true;
				}
			}
			// Switch lists, but keep repeat and play order if possible
			RepeatMode rmode = activity.getRepeatMode();
			PlayOrder pmode = activity.getPlaylistMode();
			// A null stored list leaves the activity's list untouched and skips all updates.
			Playlist current = Audio121174_PlaylistManager.getLastPlaylist();
			if (current != null) {
				activity.playlist = current;
				activity.playlist.setRepeatMode(rmode);
				activity.playlist.setPlayOrder(pmode);
				Audio121174.syncServicePlaylist(activity, activity.playlist);
				Audio121174.bindList(activity, activity.getListView());
				Audio121174.updateIndicators(activity);
				// Saving stores this same list as the manager's last playlist before requesting
				// the save.
				activity.savePlaylistState();

				if (playlistMatch) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				Audio121174.checkPlaying();
				activity.updateSeekBar();
				Audio121174.checkPosition();
				// If the service is paused on this list, the current time blinks.
				if (activity.audioService != null && activity.isPlayingPlaylist()
						&& activity.audioService.getState() == PlayerState.Paused) {
					Audio121174.startProgress(activity);
				}
				Audio121174.checkCache();
			}
		} else if ("com.CYNEREN.OUMKALTHOUM.Audio121174.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Playlist needs to be expanded
			activity.expandPlaylist();
		} else if ("com.CYNEREN.OUMKALTHOUM.Audio121174.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			Playlist audioServicePlaylist = null;
			boolean playlistMatch = false;
			if (activity.audioService != null) {
				audioServicePlaylist = activity.audioService.getPlaylist();
				if (audioServicePlaylist == null
						|| audioServicePlaylist.isSamePlaylist(activity.playlist)) {
					playlistMatch = true;
				}
			}
			// Switch lists, but keep repeat and play order if possible
			RepeatMode rmode = activity.getRepeatMode();
			PlayOrder pmode = activity.getPlaylistMode();
			Playlist current = Audio121174_PlaylistManager.getLastPlaylist();
			if (current != null) {
				activity.playlist = current;
				activity.playlist.setRepeatMode(rmode);
				activity.playlist.setPlayOrder(pmode);
				Audio121174.syncServicePlaylist(activity, activity.playlist);
				Audio121174.bindList(activity, activity.getListView());
				Audio121174.updateIndicators(activity);
				if (playlistMatch) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				Audio121174.checkCache();
			}
			// The spinner is hidden even when no list was stored, so a null list doesn't leave the
			// spinner from expandPlaylist running.
			activity.hideProgress();
		} else if ("com.CYNEREN.OUMKALTHOUM.Audio121174.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// A finished save needs no screen change.
			return;
		} else if ("com.CYNEREN.OUMKALTHOUM.Audio121174.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusString = intent
					.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				// valueOf throws on a status name that isn't a PlaylistStatus constant; only
				// ERROR_EXPANDING has an effect, ending the spinner shown by expandPlaylist.
				PlaylistStatus status = PlaylistStatus
						.valueOf(statusString);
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
