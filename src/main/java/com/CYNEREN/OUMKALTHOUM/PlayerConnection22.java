package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerConnection22 implements ServiceConnection {
	final Audio121194 audio;

	PlayerConnection22(Audio121194 audio) {
		this.audio = audio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// This assumes the binder is a ServiceBinder; any other binder type throws
		// ClassCastException.
		ServiceBinder binder = (ServiceBinder) service;
		audio.audioService = (AudioService) binder.getService();
		audio.bound = true;
		
		audio.updateSeekBar();
		
		
		if (audio.audioService.getState() == PlayerState.Paused) {
			Audio121194.setPlayPauseButtons(audio, false);
			Audio121194.pauseController(audio);
		}
		
		// Sync playlist with the service
		if (audio.playlist != null && audio.audioService != null) {
			Playlist servicePlaylist = audio.audioService.getPlaylist();
			// A non-empty service copy of this playlist wins: the local one is replaced and the adapter
			// repointed. A missing or empty one is overwritten with the local playlist.
			if (servicePlaylist != null && servicePlaylist.size() != 0) {
				if (audio.playlist.isSamePlaylist(servicePlaylist)) {
					audio.playlist = servicePlaylist;
					audio.audioService.refresh();
					audio.audioService.setAutoPlay(false);
					PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(servicePlaylist);
					}
				}
			} else {
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.refresh();
				audio.audioService.setAutoPlay(false);
			}


			// The position is restored before pending playback starts.
			if (audio.restorePending) {
				Audio121194.refreshList(audio, audio.getListView());
			}
		}
		audio.updateSeekBar();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Only the flag is cleared; audioService keeps its last reference.
		audio.bound = false;
	}
}
