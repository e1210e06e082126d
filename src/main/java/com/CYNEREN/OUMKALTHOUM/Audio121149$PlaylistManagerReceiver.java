/*
 * Handles the broadcasts from Audio121149_PlaylistManager. LOADED and EXPANDED both take the
 * manager's current playlist, reapply the stored repeat and shuffle modes, hand the playlist to
 * the service and refresh the list and the indicators. LOADED also saves the playlist and
 * refreshes the seek bar and the ticker. NOT_LOADED falls back to expanding the playlist. EXPANDED
 * and an ERROR_EXPANDING status hide the progress spinner.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver used to update the user interface once the playlist manager has loaded or expanded the playlist.
 *
 */
public class Audio121149$PlaylistManagerReceiver extends BroadcastReceiver {
	
	final Audio121149 activity;
	
	public Audio121149$PlaylistManagerReceiver(final Audio121149 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.CYNEREN.OUMKALTHOUM.Audio121149.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Whether the service should be handed the new playlist afterwards.
			boolean accent = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			// accent and the two modes are read before activity.playlist is replaced, so both
			// compare against the previous playlist. accent is true when the service has no
			// playlist or holds the same one.
			RepeatMode mode = activity.getRepeatMode();
			PlayOrder order = activity.getShuffleMode();
			Playlist list = Audio121149_PlaylistManager.getCurrentPlaylist();
			// When the manager has no current playlist, the activity keeps its old one and nothing
			// is redrawn.
			if (list != null) {
				activity.playlist = list;
				activity.playlist.setRepeatMode(mode);
				activity.playlist.setPlayOrder(order);
				Audio121149.syncServicePlaylist(activity, activity.playlist);
				Audio121149.populateList(activity, activity.getListView());
				Audio121149.updateIndicators(activity);
				// The loaded playlist is written back through the manager with the newly applied
				// modes.
				activity.savePlaylist();
				if (accent) {
					// Prepare service with current playlist.
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				Audio121149.access$3300();
				activity.refreshSeekBar();
				Audio121149.access$4000();
				// The ticker restarts only when the service is paused on this activity's playlist.
				if (activity.audioService != null
						&& activity.isPlayingPlaylist()
						&& activity.audioService.getState() == PlayerState.Paused) {
					Audio121149.startTicker(activity);
				}
				Audio121149.autoPlayDefault();
			}
		}
		else if ("com.CYNEREN.OUMKALTHOUM.Audio121149.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Rebuilds the playlist through expandPlaylist, which also shows the spinner.
			activity.expandPlaylist();
		}
		else if ("com.CYNEREN.OUMKALTHOUM.Audio121149.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean accent = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode mode = activity.getRepeatMode();
			PlayOrder order = activity.getShuffleMode();
			Playlist list = Audio121149_PlaylistManager.getCurrentPlaylist();

			if (list != null) {
				activity.playlist = list;
				activity.playlist.setRepeatMode(mode);
				activity.playlist.setPlayOrder(order);
				Audio121149.syncServicePlaylist(activity, activity.playlist);
				Audio121149.populateList(activity, activity.getListView());
				Audio121149.updateIndicators(activity);
				if (accent) {
					// Prepare service with current playlist.
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				Audio121149.autoPlayDefault();
			}
			// The spinner is hidden even when the manager returned no playlist.
			activity.hideProgressSpinner();
		}
		else if ("com.CYNEREN.OUMKALTHOUM.Audio121149.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to update once the playlist is saved.
		}
		else if ("com.CYNEREN.OUMKALTHOUM.Audio121149.PlaylistManager.broadcast.ERROR".equals(action)) {
			String value = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS");
			if (value != null) {
				// Only ERROR_EXPANDING needs handling. The status must name a PlaylistStatus
				// constant, because valueOf throws for any other string.
				PlaylistStatus status = PlaylistStatus.valueOf(value);
				switch (status) {
					case ERROR_EXPANDING:
						activity.hideProgressSpinner();
						break;
						
					default:
						// Ignore other errors.
						break;
				}
			}
		}
	}
	
}
