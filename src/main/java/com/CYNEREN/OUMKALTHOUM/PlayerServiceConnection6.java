/*
 * Links the player activity to the bound audio service and brings the two into agreement once the
 * connection is up. On connect it stores the service, refreshes the seek bar, starts the time
 * blink if playback is paused, reconciles the playlists, honours a pending first-track request and
 * updates the indicators. On disconnect it only clears serviceBound.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection6 implements ServiceConnection {
    
	final Audio121124 activity;
	
    /**
     * Create service connection
     */
    PlayerServiceConnection6(Audio121124 activity) {
        
        this.activity = activity;
    }
    
    /**
     * Handle service connection
     */
    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        
    	// The binder must be a ServiceBinder that wraps an AudioService, or these casts throw.
    	activity.audioService = (AudioService)((ServiceBinder)service).getService();
        activity.serviceBound = true; 
        activity.refreshSeekBar();
        Audio121124.isSeekBarRefreshable();
        
        // Blinking starts only for the Paused state; no other state starts anything here.
        if (activity.audioService.getState() == PlayerState.Paused)
        	Audio121124.startBlinking(activity);
        
        if (activity.playlist != null && activity.audioService != null) {
            Playlist sPlaylist = activity.audioService.getPlaylist();
            // An absent or empty service playlist is seeded from the activity's; otherwise the
            // service's copy of this playlist replaces the activity's and the adapter's.
            if (sPlaylist == null || sPlaylist.size() == 0) {
            	activity.audioService.setPlaylist(activity.playlist);
            	activity.audioService.refresh();
            	// Auto-play follows the value of Audio121124.isPositionTracked().
            	activity.audioService.setAutoPlay(Audio121124.isPositionTracked());
            } else {
                // When the service holds a different non-empty playlist, neither side changes, and
                // the activity keeps showing its own playlist.
                if (activity.playlist.isSamePlaylist(sPlaylist)) {
                	activity.playlist = sPlaylist;
                	activity.audioService.refresh();
                	activity.audioService.setAutoPlay(Audio121124.isPositionTracked());
                	Audio121124.isPositionTracked();
                	PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
                    if (adapter != null)
                    	adapter.setPlaylist(sPlaylist);
                }
            }
            Audio121124.isPositionTracked();
            
            // initialSync is cleared right after the first track starts, so a later reconnect does
            // not start it again.
            if (activity.initialSync) {
                Audio121124.playFirstTrack(activity);
                Audio121124.clearInitialSync(activity);
            }
        }
        
        Audio121124.updateIndicators(activity);
    }
    
    /**
     * Handle service disconnection
     */
    @Override
    public final void onServiceDisconnected(ComponentName classname) {
        
        activity.serviceBound = false;
    }
}
