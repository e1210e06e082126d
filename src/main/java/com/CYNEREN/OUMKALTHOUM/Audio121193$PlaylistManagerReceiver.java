/*
 * Reacts to broadcasts from the playlist manager service, which loads, expands and saves the
 * activity's playlist in the background. A loaded or expanded playlist is taken from the manager's
 * static current-playlist slot, not from the intent, and replaces the activity's playlist after
 * the user's repeat and shuffle modes are copied onto it. The new playlist is then handed to the
 * service, shown in the list and, when the service had no playlist or held this same one, set on
 * the service again. A failed load starts an expansion, and a finished or failed expansion hides
 * the refresh spinner.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121193$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio121193 activity;
	
	
	public Audio121193$PlaylistManagerReceiver( Audio121193 activity ) {
		super();
		
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if( "com.CYNEREN.OUMKALTHOUM.Audio121193.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action) ) {
			boolean autoplay = false;
			
			// autoplay becomes true only when the service is bound and either has no playlist or
			// holds the same playlist as the activity; because it is false whenever audioService
			// was null here, the later calls on audioService under autoplay need no check of their
			// own.
			if( activity.audioService != null ) {
				Playlist servicePlaylist = activity.audioService.getPlaylist(); 
				autoplay = servicePlaylist != null ? servicePlaylist.isSamePlaylist(activity.playlist) : true;
			}
			
			// The modes are read from preferences before the playlist is replaced, so the loaded
			// playlist keeps the user's current settings rather than the ones it was stored with.
			RepeatMode oldRepeatMode = activity.getRepeatMode();
			PlayOrder oldPlayOrder = activity.getShuffleMode();
			Playlist loadedPlaylist = Audio121193_PlaylistManager.getCurrentPlaylist();
			
			if( loadedPlaylist != null ) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(oldRepeatMode);
				activity.playlist.setPlayOrder(oldPlayOrder);
				
				// Done before the list refresh so the service sees the new playlist, with the
				// playing track's index carried over when it matches, before any row is drawn.
				Audio121193.syncServicePlaylist(activity, activity.playlist);
				
				// Always update adapter to show the new playlist
				Audio121193.refreshListAdapter(activity, activity.getListView());
				Audio121193.updateModeIndicators(activity);
				
				// Writes the freshly loaded playlist, now carrying the current modes, back to the
				// playlist file.
				activity.savePlaylist();
				
				if( autoplay ) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				
				Audio121193.isPlayingLogEnabled();
				activity.updateSeekBar();
				Audio121193.isPositionLogEnabled();
				// The ticker restarts only when our playlist is paused, so a paused track still
				// shows its position after the reload.
				if( activity.audioService != null && activity.isPlayingOurPlaylist()
						&& activity.audioService.getState() == PlayerState.Paused ) {
					Audio121193.startPositionTicker(activity);
				}
				Audio121193.isCacheLogEnabled();
			} // if (loadedPlaylist != null)
		} // PLAYLIST_LOADED
		else if( "com.CYNEREN.OUMKALTHOUM.Audio121193.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action) ) {
			// No saved playlist could be used, so the activity asks the manager to build one from
			// resources; the result comes back as PLAYLIST_EXPANDED or ERROR.
			activity.expandPlaylist();
		}
		else if( "com.CYNEREN.OUMKALTHOUM.Audio121193.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action) ) {
			// Same autoplay rule as for a loaded playlist. There is no save here because
			// expandPlaylist asks the manager to save after expanding.
			boolean autoplay = false;
			if (activity.audioService != null) {
				Playlist servicePlaylist = activity.audioService.getPlaylist();
				autoplay = servicePlaylist != null ? servicePlaylist.isSamePlaylist(activity.playlist) : true;
			}

			RepeatMode oldRepeatMode = activity.getRepeatMode();
			PlayOrder oldPlayOrder = activity.getShuffleMode();
			
			Playlist savedPlaylist = Audio121193_PlaylistManager.getCurrentPlaylist();
			if( savedPlaylist != null ) {
				activity.playlist = savedPlaylist;
				activity.playlist.setRepeatMode(oldRepeatMode);
				activity.playlist.setPlayOrder(oldPlayOrder);
				
				Audio121193.syncServicePlaylist(activity, activity.playlist);
				
				// Always update adapter to show the new playlist
				Audio121193.refreshListAdapter(activity, activity.getListView());
				Audio121193.updateModeIndicators(activity);
				
				if( autoplay ) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				
				Audio121193.isCacheLogEnabled();
			}
			
			// Runs even when no playlist was obtained, so the spinner never stays up after an
			// expansion ends.
			activity.hideRefreshProgress();
		}
		else if( "com.CYNEREN.OUMKALTHOUM.Audio121193.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) ) {
			// Nothing to do
		}
		else if( "com.CYNEREN.OUMKALTHOUM.Audio121193.PlaylistManager.broadcast.ERROR".equals(action) ) {
			String playlistStatusString = intent
					.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS");
			if( playlistStatusString != null ) {
				// valueOf throws on a string that names no PlaylistStatus constant; only
				// ERROR_EXPANDING needs handling, since it ends the progress shown by
				// expandPlaylist.
				PlaylistStatus status = PlaylistStatus.valueOf(playlistStatusString);
				switch(status) {
					case ERROR_EXPANDING:
						activity.hideRefreshProgress();
						break;
					default:
						break;
				}
			}
		}
	} // onReceive
}
