package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection7 implements ServiceConnection
{
	final Audio121143 activity;
	
	PlayerServiceConnection7(final Audio121143 audio121143)
	{
		activity = audio121143;
	}

	/**
	 * Stores the bound service and sets serviceConnected before the UI update reads them.
	 */
	@Override
	public final void onServiceConnected(ComponentName par1, IBinder par2)
	{
		activity.audioService = (AudioService) ((ServiceBinder)par2).getService();
		activity.serviceConnected = true;
		activity.updatePlaybackUi();
		Audio121143.access$4000();
		PlayerState currentState = activity.audioService.getState();
		if (currentState == PlayerState.Paused)
			Audio121143.access$6800(activity);
		if (activity.playlist != null && activity.audioService != null)
		{
			Playlist audioPlaylist = activity.audioService.getPlaylist();
			// A null or empty service playlist is replaced by this activity's list.
			if (audioPlaylist == null || audioPlaylist.size() == 0)
			{
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.refresh();
				AudioService controller = activity.audioService;
				controller.setClientTag(Audio121143.access$4800());
			}
			else if (activity.playlist.isSameSourceAs(audioPlaylist))
			{
				activity.playlist = audioPlaylist;
				activity.audioService.refresh();
				AudioService controller = activity.audioService;
				controller.setClientTag(Audio121143.access$4800());
				Audio121143.access$4800();
				PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(audioPlaylist);
			}
			Audio121143.access$4800();
			// access$7600 and access$7700 run only when needsScrollToCurrent is set.
			if (activity.needsScrollToCurrent)
			{
				Audio121143.access$7600(activity);
				Audio121143.access$7700(activity);
			}
		}
		Audio121143.access$7100(activity);
	}

	@Override
	public final void onServiceDisconnected(ComponentName par)
	{
		activity.serviceConnected = false;
	}
}
