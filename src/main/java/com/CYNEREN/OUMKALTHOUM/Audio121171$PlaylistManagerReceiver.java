/*
 * Installs playlists delivered by the playlist manager into the activity and keeps the audio
 * service in step. Loaded and expanded broadcasts take the manager's static playlist, reapply the
 * saved repeat mode and play order, sync the service and refresh the list and indicators. A
 * not-loaded broadcast starts an expansion instead. An ERROR broadcast carrying ERROR_EXPANDING
 * only hides the refresh progress wheel.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver class for handling
 * messages from Audio121171_PlaylistManager.
 */
public class Audio121171$PlaylistManagerReceiver extends BroadcastReceiver
{
	public Audio121171$PlaylistManagerReceiver(Audio121171 newActivity)
	{
		activity = newActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		
		if("com.CYNEREN.OUMKALTHOUM.Audio121171.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// Hand the new playlist to the service only if it has none or is playing ours
			boolean updateService = !(activity.audioService == null ||
					activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			
			// Playlist is loaded - display it
			RepeatMode repeatMode = activity.getRepeatMode();
	    	PlayOrder playMode = activity.getPlaylistMode();
			// The flag above was computed against the old activity.playlist, before this playlist
			// replaces it.
			Playlist newPlaylist = Audio121171_PlaylistManager.getPlaylist();
			
	    	if(newPlaylist != null)
	    	{
	    		activity.playlist = newPlaylist;
	    		
	    		// The manager's playlist gets the modes from saved preferences, so shuffle and
	    		// repeat choices survive a reload.
	    		activity.playlist.setRepeatMode(repeatMode);
	    		activity.playlist.setPlayOrder(playMode);
	    		
	    		activity.syncServicePlaylist(activity.playlist);
	    		activity.restoreListState(activity.getListView());
	    		activity.updateIndicators();
	    		// Only the loaded branch saves straight away, handing the playlist back to the
	    		// manager.
	    		activity.savePlaylist();
				
				if(updateService)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				
				activity.updateSeekBar();
				
				// A paused service gets the progress timer restarted after the seek bar is
				// refreshed.
				if(activity.audioService != null && activity.isServicePlayingPlaylist() && activity.audioService.getState() == PlayerState.Paused)
					activity.startProgressTimer();
	    	}
		}
		else if("com.CYNEREN.OUMKALTHOUM.Audio121171.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{	    	
	    	// Need to expand the playlist
	    	activity.expandPlaylist();
		}
		else if("com.CYNEREN.OUMKALTHOUM.Audio121171.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{	    	
			// Hand the new playlist to the service only if it has none or is playing ours
			boolean updateService = !(activity.audioService == null ||
					activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			
			RepeatMode repeatMode = activity.getRepeatMode();
	    	PlayOrder playMode = activity.getPlaylistMode();
			Playlist newPlaylist = Audio121171_PlaylistManager.getPlaylist();
			
	    	if(newPlaylist != null)
	    	{
	    		activity.playlist = newPlaylist;
	    		
	    		activity.playlist.setRepeatMode(repeatMode);
	    		activity.playlist.setPlayOrder(playMode);
	    		
	    		activity.syncServicePlaylist(activity.playlist);
	    		activity.restoreListState(activity.getListView());
	    		activity.updateIndicators();
				
				if(updateService)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
	    	}

	    	// Runs even when the manager had no playlist, so the wheel is cleared either way.
	    	activity.hideRefreshProgress();
		}
		else if(!"com.CYNEREN.OUMKALTHOUM.Audio121171.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.CYNEREN.OUMKALTHOUM.Audio121171.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String statusString = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS");
			
			if(statusString != null)
			{
				PlaylistStatus status;
				
				try
				{
					status = PlaylistStatus.valueOf(statusString);
				}
				catch(IllegalArgumentException e)
				{
					// An unknown status name ends handling silently.
					return;
				}
				
				switch(status)
				{
					// ERROR_EXPANDING is the only status acted on.
					case ERROR_EXPANDING:
						activity.hideRefreshProgress();
						break;
						
					default:
						break;
				}
			}
		}
	}

  	private final Audio121171 activity;
}
