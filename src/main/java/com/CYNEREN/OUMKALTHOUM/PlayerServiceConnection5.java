package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection5 implements ServiceConnection {
	final Audio121192 audio;
	
	PlayerServiceConnection5(Audio121192 audio) {
		this.audio = audio;
	}
	
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
    	// This is called when the connection with the service has been
        // established, giving us the object we can use to
        // interact with the service.
        audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        audio.serviceBound = true;
        
        audio.onServiceBound();
        
        Audio121192.refreshPlayerState();
        
        PlayerState state = audio.audioService.getState();
        // Only the Paused state gets extra restore work on connect.
        if (state == PlayerState.Paused) {
            Audio121192.restorePausedState(audio);
        }
        
        if (audio.playlist != null
        	&& audio.audioService != null) {
        	// Keep the player's playlist in sync with this Activity's playlist
        	Playlist playlist = audio.audioService.getPlaylist();
        	// A non-empty service playlist is adopted only when it shares an id with ours, so both
        	// sides then hold the same Playlist object; a different non-empty playlist leaves both
        	// unchanged.
        	if (playlist != null
        		&& playlist.size() != 0) {
				if (audio.playlist.sharesIdWith(playlist)) {
					// Use the player's playlist as the local playlist reference
					audio.playlist = playlist;
					
					audio.audioService.saveState();
					audio.audioService.setPlaylistId(Audio121192.getCurrentPlaylistId());
					Audio121192.getCurrentPlaylistId();
					
					PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
					
					if (adapter != null) {
						adapter.setPlaylist(playlist);
					}
				}
			} else {
				// Set service's playlist to this Activity's playlist
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.saveState();
				audio.audioService.setPlaylistId(Audio121192.getCurrentPlaylistId());
			}
        	
        	Audio121192.getCurrentPlaylistId();

			// Playback resumes only when resumeOnConnect is set and a local playlist exists.
			if (audio.resumeOnConnect) {
				// Resume previous playback
				Audio121192.resumePlayback(audio);
				
				Audio121192.refreshRepeatButtons(audio);
			}
        }
        
        // Runs whether or not any playlist sync happened.
        Audio121192.finishServiceSetup(audio);
    }
    
    /**
     * Only the bound flag is cleared; audioService keeps its last reference.
     */
    @Override
    public final void onServiceDisconnected(ComponentName name) {
		// This is called when the connection with the service has been
        // unexpectedly disconnected -- that is, its process crashed.
        audio.serviceBound = false;
    }
}
