/*
 * Connects Audio121172 to its AudioService. On connect, it stores the service, refreshes the
 * playback UI and reconciles the activity's playlist with the service's playlist. On disconnect,
 * it only clears serviceBound.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection10 implements ServiceConnection {
	final Audio121172 activity;

	AudioServiceConnection10(Audio121172 audio121172) {
		this.activity = audio121172;
	}

	@Override
	public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
		// The binder must be a ServiceBinder. serviceBound is set before updatePlaybackUi runs.
		this.activity.audioService = (AudioService) ((ServiceBinder) ibinder).getService();
		this.activity.serviceBound = true;
		this.activity.updatePlaybackUi();
		// The progress timer starts only when the service reports Paused.
		if (this.activity.audioService.getState() == PlayerState.Paused)
			this.activity.progressTimer.start();
		if (this.activity.playlist != null && this.activity.audioService != null) {
			Playlist null_playlist = this.activity.audioService.getPlaylist();
			// A non-empty service playlist replaces the activity's only if it is the same playlist;
			// otherwise each keeps its own.
			if (null_playlist != null && null_playlist.size() != 0) {
				// If the service holds a different non-empty playlist, nothing is exchanged and
				// auto-play is left unchanged.
				if (this.activity.playlist.isSamePlaylist(null_playlist)) {
					this.activity.playlist = null_playlist;
					this.activity.audioService.refresh();
					AudioService audioservice = this.activity.audioService;
					audioservice.setAutoPlay(false);
					PlaylistAdapter playlistadapter = (PlaylistAdapter) this.activity.getListAdapter();
					if (playlistadapter != null)
						playlistadapter.setPlaylist(null_playlist);
				}
			} else {
				// When the service has no playlist or an empty one, the activity's playlist is
				// pushed to it.
				this.activity.audioService.setPlaylist(this.activity.playlist);
				this.activity.audioService.refresh();
				AudioService audioservice1 = this.activity.audioService;
				// Auto-play is switched off after the refresh, in this branch and in the
				// same-playlist branch.
				audioservice1.setAutoPlay(false);
			}
			// This branch is reached even when the playlists differ. The flag is cleared
			// afterwards so track 0 is played only once.
			if (this.activity.pendingSeekOnLoad) {
				this.activity.playTrack(0);
				this.activity.pendingSeekOnLoad = false;
			}
		}
		// Shuffle and repeat indicators are refreshed on every connect, including when the
		// activity has no playlist.
		this.activity.updateShuffleIndicator(this.activity.getShuffleMode());
		this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentname) {
		this.activity.serviceBound = false;
	}
}
