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
	
	
		PlayerState state = player.audioService.getState();
		// A service found paused on connect makes the time blink.
		if (state == PlayerState.Paused) {
			player.progressTimer.start();
		}
	
		if (player.playlist != null && player.audioService != null) {
			Playlist servicePlaylist = player.audioService.getPlaylist();
			// An empty service playlist takes this activity's playlist; the service's copy of this
			// playlist replaces the activity's playlist and adapter instead.
			if (servicePlaylist == null || servicePlaylist.size() == 0) {
				player.audioService.setPlaylist(player.playlist);
				player.audioService.refresh();
				player.audioService.setAutoPlay(false);
			}
			else {
				if (player.playlist.isSamePlaylist(servicePlaylist)) {
					player.playlist = servicePlaylist;
					player.audioService.refresh();
					player.audioService.setAutoPlay(false);
					ListAdapter adapter = player.getListAdapter();
					PlaylistAdapter playlistAdapter = (PlaylistAdapter)adapter;
					if (playlistAdapter != null) {
						playlistAdapter.setPlaylist(servicePlaylist);
					}
				}
			}		
			// Playback requested before binding starts only now, once the service is known.
			if (player.pendingStart) {
				player.playTrackAt(0);
				player.pendingStart = false;
			}
		}

		player.updateShuffleIcon(player.getShuffleMode()); player.updateRepeatIcon(player.getRepeatMode());
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		player.serviceBound = false;
	}
}
