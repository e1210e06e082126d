/*
 * Applies the results of the Audio121182_PlaylistManager service to the player activity. Both
 * LOADED and EXPANDED take the manager's static playlist, give it the activity's persisted repeat
 * mode and play order, sync it with the service, and refill the list and the indicators. LOADED
 * also saves the list, and EXPANDED hides the refresh spinner instead. NOT_LOADED falls back to
 * expandPlaylist, and an ERROR whose status is ERROR_EXPANDING hides the spinner.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121182$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio121182 activity;

	public Audio121182$PlaylistManagerReceiver(Audio121182 activity) {
		super();
		this.activity = activity;
	}

	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
    public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.CYNEREN.OUMKALTHOUM.Audio121182.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// shouldApply is decided against the old activity.playlist, before it is replaced. It
			// is true when the service has no playlist or holds that same playlist.
			boolean shouldApply = activity.audioService != null && (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

			// Save player state first so it can be restored in the new list
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getPlaylistMode();
			// A null result from the manager leaves the activity's playlist and screen unchanged.
			Playlist loaded = Audio121182_PlaylistManager.getPlaylist();
			if (loaded != null) {
				activity.playlist = loaded;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);

				Audio121182.syncServicePlaylist(activity, activity.playlist);
				Audio121182.refreshList(activity, activity.getListView());
				Audio121182.updateIndicators(activity);
				activity.savePlaylist();
				// syncServicePlaylist returns early when the service's list does not match the new
				// one. The extra hand-over here still installs the new list when the service was
				// playing the old one.
				if (shouldApply) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}

				activity.updateSeekBar();
				// A service paused on this list gets its elapsed-time blink restarted after the
				// refresh.
				if (activity.audioService != null && activity.isPlayingThisPlaylist()
						&& activity.audioService.getState() == PlayerState.Paused) {
					Audio121182.startProgressBlink(activity);
				}
			}
		} else if ("com.CYNEREN.OUMKALTHOUM.Audio121182.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Nothing could be loaded, so the list is rebuilt from resources, and expandPlaylist
			// shows the spinner.
			activity.expandPlaylist();
		} else if ("com.CYNEREN.OUMKALTHOUM.Audio121182.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean shouldApply = activity.audioService != null && (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

			// Save player state first so it can be restored in the new list
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getPlaylistMode();
			Playlist loaded = Audio121182_PlaylistManager.getPlaylist();
			if (loaded != null) {
				activity.playlist = loaded;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);

				Audio121182.syncServicePlaylist(activity, activity.playlist);
				Audio121182.refreshList(activity, activity.getListView());
				Audio121182.updateIndicators(activity);
				// No save is started here, because expandPlaylist already asks the manager to save
				// after expanding.
				if (shouldApply) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}

			// The spinner is hidden even when the manager returned no playlist.
			activity.hideRefreshProgress();
		} else if ("com.CYNEREN.OUMKALTHOUM.Audio121182.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do when the playlist is saved
		} else if ("com.CYNEREN.OUMKALTHOUM.Audio121182.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusString = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				// The STATUS extra must be a PlaylistStatus constant name. Only ERROR_EXPANDING changes
				// anything here.
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);
				switch (status) {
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
