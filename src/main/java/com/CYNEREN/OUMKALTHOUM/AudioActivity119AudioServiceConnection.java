/*
 * Wires the bound audio service into the activity. It stores the service, refreshes the seek bar
 * and buttons, and then aligns playlists so that the activity, the adapter and the service share
 * one object where they match. It also runs a list refresh that was deferred until binding.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioActivity119AudioServiceConnection implements ServiceConnection {
	final Audio121119 audio;

	AudioActivity119AudioServiceConnection(final Audio121119 activity) {
		audio = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		// Throws ClassCastException unless the binder is a ServiceBinder whose service is an
		// AudioService.
		audio.audioService = (AudioService) ((ServiceBinder) service).getService();
		audio.serviceBound = true;
		audio.updateSeekBar();
		// An already paused service gets updatePlayButtons(false) and a started progress ticker.
		if (audio.audioService.getState() == PlayerState.Paused) {
			audio.updatePlayButtons(false);
			audio.progressTicker.start();
		}

		if (audio.playlist != null && audio.audioService != null) {
			Playlist playing = audio.audioService.getPlaylist();
			if (playing == null || playing.size() == 0) {
				// The service has nothing loaded yet: hand it this playlist
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.refresh();
				audio.audioService.setAutoPlay(false);
			} else {				
				// A different playlist already loaded in the service is left as it is.
				if (audio.playlist.isSamePlaylist(playing)) {
					// Adopting the service's instance keeps the activity and the adapter pointing
					// at the same playlist object.
					audio.playlist = playing;
					audio.audioService.refresh();
					audio.audioService.setAutoPlay(false);
					PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(playing);
					}
				}
			}
			if (audio.needsListRefresh) {				
				audio.refreshList(audio.getListView());								
				// Cleared after the refresh, so each request refreshes the list once.
				audio.needsListRefresh = false;
			}			
		}			
		// Called again because the playlist may have been replaced above.
		audio.updateSeekBar();
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		audio.serviceBound = false;
	}
}
