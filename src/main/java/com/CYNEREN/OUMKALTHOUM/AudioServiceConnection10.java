package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection10 implements ServiceConnection {
	final Audio121154 activity;

	AudioServiceConnection10(Audio121154 audio121154) {
		this.activity = audio121154;
	}

	@Override
	public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
		// The binder must be a ServiceBinder. serviceBound is set before updateSeekBar runs.
		this.activity.audioService = (AudioService) ((ServiceBinder) ibinder).getService();
		this.activity.serviceBound = true;
		this.activity.updateSeekBar();
		Audio121154.access$4000();
		if (this.activity.audioService.getState() == PlayerState.Paused)
			Audio121154.access$6800(this.activity);
		if (this.activity.playlist != null && this.activity.audioService != null) {
			Playlist null_playlist = this.activity.audioService.getPlaylist();
			// A non-empty service playlist replaces the activity's only if canBeReplacedBy allows
			// it; otherwise each keeps its own.
			if (null_playlist != null && null_playlist.size() != 0) {
				if (this.activity.playlist.canBeReplacedBy(null_playlist)) {
					this.activity.playlist = null_playlist;
					this.activity.audioService.syncPlaylist();
					AudioService audioservice = this.activity.audioService;
					audioservice.configure(Audio121154.access$4800());
					Audio121154.access$4800();
					PlaylistAdapter playlistadapter = (PlaylistAdapter) this.activity.getListAdapter();
					if (playlistadapter != null)
						playlistadapter.setPlaylist(null_playlist);
				}
			} else {
				// An empty or absent service playlist is filled from the activity's playlist and
				// configured.
				this.activity.audioService.setPlaylist(this.activity.playlist);
				this.activity.audioService.syncPlaylist();
				AudioService audioservice1 = this.activity.audioService;
				audioservice1.configure(Audio121154.access$4800());
			}
			Audio121154.access$4800();
			// Pending auto play is handled only after the playlists are reconciled.
			if (this.activity.pendingAutoPlay) {
				Audio121154.access$7600(this.activity);
				Audio121154.access$7700(this.activity);
			}
		}
		Audio121154.access$7100(this.activity);
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentname) {
		// Only the flag is cleared; audioService keeps its last reference.
		this.activity.serviceBound = false;
	}
}
