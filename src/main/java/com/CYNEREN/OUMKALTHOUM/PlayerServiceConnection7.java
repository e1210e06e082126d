/*
 * Connects the activity to the audio player service and aligns their playlists. On connect it
 * stores the service, refreshes the controls and starts the position timer if playback is paused.
 * It then either hands the activity's playlist to an empty service or adopts the service's
 * instance when both hold the same playlist. On disconnect only serviceConnected is cleared.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection7 implements ServiceConnection
{
	final Audio121169 activity;
	
	PlayerServiceConnection7(final Audio121169 audio121169)
	{
		activity = audio121169;
	}

	/**
	 * Stores the bound service and sets serviceConnected before refreshPlayerControls reads them.
	 */
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		activity.audioService = (AudioService) ((ServiceBinder)service).getService();
		activity.serviceConnected = true;
		activity.refreshPlayerControls();
		PlayerState currentState = activity.audioService.getState();
		if (currentState == PlayerState.Paused)
			Audio121169.startPositionTimer(activity);
		if (activity.playlist != null && activity.audioService != null)
		{
			Playlist audioPlaylist = activity.audioService.getPlaylist();
			// A null or empty service playlist is replaced by the activity's. A different
			// non-empty playlist is left alone, and in that case neither refresh nor setAutoPlay
			// is called.
			if (audioPlaylist == null || audioPlaylist.size() == 0)
			{
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.refresh();
				AudioService controller = activity.audioService;
				controller.setAutoPlay(Audio121169.shouldRefreshCacheState());
			}
			else if (activity.playlist.isSamePlaylist(audioPlaylist))
			{
				// The service's instance replaces the activity's copy so both share one object.
				// The adapter is pointed at the same instance.
				activity.playlist = audioPlaylist;
				activity.audioService.refresh();
				AudioService controller = activity.audioService;
				controller.setAutoPlay(Audio121169.shouldRefreshCacheState());
				PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(audioPlaylist);
			}
			// playFirstTrack and clearInitialScroll run only when needsInitialScroll is set.
			if (activity.needsInitialScroll)
			{
				Audio121169.playFirstTrack(activity);
				Audio121169.clearInitialScroll(activity);
			}
		}
		// Runs on every connect, even when the activity has no playlist.
		Audio121169.updateIndicators(activity);
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		activity.serviceConnected = false;
	}
}
