package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.ListAdapter;

// Manage the connection state to the playback service here
final class AudioServiceConnection9 implements ServiceConnection {

	final Audio121147 player;
	
	AudioServiceConnection9(Audio121147 audio121147) {
		player = audio121147;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// The binder must be a ServiceBinder; any other binder throws ClassCastException here.
		final AudioService audioService = (AudioService) ((ServiceBinder) service).getService();
		player.audioService = audioService;
		player.serviceBound = true;
		player.updateSeekBar();
	
		String tag = Audio121147.TAG;
	
		PlayerState state = player.audioService.getState();
		// A service found paused on connect triggers playbackService_Continue.
		if (state == PlayerState.Paused) {
			player.playbackService_Continue();
		}
	
		if (player.playlist != null && player.audioService != null) {
			Playlist servicePlaylist = player.audioService.getPlaylist();
			// An empty service playlist takes this activity's playlist; a different non-empty one
			// replaces the activity's playlist and adapter instead.
			if (servicePlaylist == null || servicePlaylist.size() == 0) {
				player.audioService.setPlaylist(player.playlist);
				player.audioService.start();
				player.audioService.setPlayMode(Audio121147.playMode());
			}
			else {
				if (player.playlist.isDifferent(servicePlaylist)) {
					player.playlist = servicePlaylist;
					player.audioService.start();
					player.audioService.setPlayMode(Audio121147.playMode());
					Audio121147.playMode();
					ListAdapter adapter = player.getListAdapter();
					PlaylistAdapter playlistAdapter = (PlaylistAdapter)adapter;
					if (playlistAdapter != null) {
						playlistAdapter.setPlaylist(servicePlaylist);
					}
				}
			}		
			Audio121147.playMode();
			// Playback requested before binding starts only now, once the service is known.
			if (player.pendingStart) {
				player.playbackActivity_Resume();
				player.startPendingPlayback();
			}
		}

		player.onPlaybackServiceConnected();
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		player.serviceBound = false;
	}
}
