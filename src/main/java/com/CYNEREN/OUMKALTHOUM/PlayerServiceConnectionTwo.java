/*
 * Binds Audio121190 to the player service and reconciles playlists on connect. After storing the
 * service and showing a paused state, it does one of two things. If the service has no playlist,
 * the activity's playlist is pushed to it. Otherwise, if canBeReplacedBy allows, the activity
 * adopts the service's playlist. A visible player panel is then refreshed. finishServiceSetup runs
 * last whether or not the activity had a playlist.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnectionTwo implements ServiceConnection {
	final Audio121190 activity;

	public final void onServiceConnected(ComponentName componentname, IBinder binder)
	{
		activity.audioService = (AudioService)((ServiceBinder)binder).getService();
		activity.audioServiceBound = true;
		activity.onAudioServiceBound();
		Audio121190.logPlayerState();
		if(activity.audioService.getState() == PlayerState.Paused)
			Audio121190.showPausedState(activity);
		if(activity.playlist != null && activity.audioService != null)
		{
			Playlist playlist = activity.audioService.getPlaylist();
			// A null or zero-size service list takes the activity's list. If canBeReplacedBy is
			// false, each side keeps its own.
			if(playlist == null || playlist.size() == 0)
			{
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.reloadPlaylist();
				AudioService service = activity.audioService;
				service.applyPlaylistState(Audio121190.syncPlaylistState());
			}
			else
			if(activity.playlist.canBeReplacedBy(playlist))
			{
				activity.playlist = playlist;
				activity.audioService.reloadPlaylist();
				AudioService service = activity.audioService;
				service.applyPlaylistState(Audio121190.syncPlaylistState());
				Audio121190.syncPlaylistState();
				// A null adapter is skipped; otherwise it switches to the adopted playlist.
				PlaylistAdapter listAdapter = (PlaylistAdapter)activity.getListAdapter();
				if(listAdapter != null)
					listAdapter.setPlaylist(playlist);
			}
			Audio121190.syncPlaylistState();
			if(activity.playerPanelVisible)
			{
				Audio121190.updatePanelArtwork(activity);
				Audio121190.updatePanelControls(activity);
			}
		}
		Audio121190.finishServiceSetup(activity);
	}

	/**
	 * Only the flag is cleared; audioService keeps its last reference.
	 */
	public final void onServiceDisconnected(ComponentName componentname)
	{
		activity.audioServiceBound = false;
	}

	PlayerServiceConnectionTwo(Audio121190 audio) {
		activity = audio;
	}
}
