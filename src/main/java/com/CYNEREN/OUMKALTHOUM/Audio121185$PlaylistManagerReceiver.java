/*
 * Reacts to the playlist manager service's broadcasts for the activity it was built with. A loaded
 * or expanded playlist replaces the activity's list, takes the stored repeat and shuffle modes, is
 * synced with the audio service and redrawn. A missing saved playlist triggers an expansion, and
 * expansion errors hide the progress spinner. Only a loaded list is saved back and refreshes the
 * seek bar.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
	 * Handles playlist loading and expanding
	 */
	public class Audio121185$PlaylistManagerReceiver extends BroadcastReceiver {

		final Audio121185 activity;

		public Audio121185$PlaylistManagerReceiver(Audio121185 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.CYNEREN.OUMKALTHOUM.Audio121185.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before the list is replaced: true when the service has no list or holds
				// the same list as the old UI list, so the service should follow the new one.
				boolean playing = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
				// Modes come from the preferences, so the stored choices override whatever the
				// opened list carried.
				RepeatMode repeatMode = activity.getRepeatMode();
				PlayOrder playOrder = activity.getPlayOrder();
				// A null current playlist skips every update, and for a load nothing else happens.
				Playlist openedPlaylist = Audio121185_PlaylistManager.getCurrentPlaylist();
				if (openedPlaylist != null) {
					activity.playlist = openedPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlayOrder(playOrder);
					// Syncing first moves the new list's cursor to the service's current track
					// before the list is redrawn.
					Audio121185.syncServicePlaylist(activity, activity.playlist);
					Audio121185.updateList(activity, activity.getListView());
					Audio121185.updateModeIcons(activity);
					// The loaded list, now carrying the stored modes, is written back through the
					// manager.
					activity.savePlaylistFile();
					if (playing) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refresh();
					}
					Audio121185.isPlayRefreshEnabled();
					activity.updateSeekBar();
					Audio121185.isSeekLoggingEnabled();
					// A paused service playing this list restarts the progress timer, which the
					// calls above do not start.
					if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlayerState.Paused) {
						Audio121185.startProgressTimer(activity);
					}
					Audio121185.isCacheRefreshEnabled();
				}
			}
			else if ("com.CYNEREN.OUMKALTHOUM.Audio121185.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// There is no saved list to load, so it is rebuilt from resources; expandPlaylist
				// also shows the spinner.
				activity.expandPlaylist();
			}
			else if ("com.CYNEREN.OUMKALTHOUM.Audio121185.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Same steps as for a loaded list, without saving it or refreshing the seek bar.
				boolean playing = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
				RepeatMode repeatMode = activity.getRepeatMode();
				PlayOrder playOrder = activity.getPlayOrder();
				Playlist openedPlaylist = Audio121185_PlaylistManager.getCurrentPlaylist();
				if (openedPlaylist != null) {
					activity.playlist = openedPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlayOrder(playOrder);
					Audio121185.syncServicePlaylist(activity, activity.playlist);
					Audio121185.updateList(activity, activity.getListView());
					Audio121185.updateModeIcons(activity);
					if (playing) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refresh();
					}
					Audio121185.isCacheRefreshEnabled();
				}
				// The spinner is hidden even when no playlist came back.
				activity.hideProgressIndicator();
			}
			else if (!"com.CYNEREN.OUMKALTHOUM.Audio121185.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
					&& "com.CYNEREN.OUMKALTHOUM.Audio121185.PlaylistManager.broadcast.ERROR".equals(action)) {
				// The SAVED test is always true when the action is ERROR, so only errors get here;
				// only ERROR_EXPANDING hides the spinner, and a missing status does nothing.
				String statusString = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS");
				if (statusString != null) {
					// valueOf throws on an unknown status name.
					PlaylistStatus status = PlaylistStatus.valueOf(statusString);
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
