package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects Audio121166 to the playback service. A non-empty service playlist that matches the screen's
 * is adopted, so screen, service and adapter share one instance; a null or empty one gets the
 * screen's playlist.
 */
final class AudioServiceConnection166 implements ServiceConnection
{
	AudioServiceConnection166(Audio121166 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder)
	{
		activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
		activity.serviceBound = true;
		activity.updateSeekBar();
		if (activity.audioService.getState() == PlayerState.Paused)
			activity.startProgressTimer();
		if (activity.playlist != null)
		{
			Playlist servicePlaylist = activity.audioService.getPlaylist();
			if ((servicePlaylist != null) && (servicePlaylist.size() != 0))
			{
				if (activity.playlist.isSamePlaylist(servicePlaylist))
				{
					activity.playlist = servicePlaylist;
					activity.audioService.refresh();
					activity.audioService.setAutoPlay(false);
					PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
					if (adapter != null)
						adapter.setPlaylist(servicePlaylist);
				}
			}
			else
			{
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.refresh();
				activity.audioService.setAutoPlay(false);
			}
			// A first-track play asked for before the bind runs now.
			if (activity.playFirstTrackPending)
				activity.updateListAdapter(activity.getListView());
		}
		activity.updateIndicators();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		// Only the bound flag is cleared; audioService keeps its reference.
		activity.serviceBound = false;
	}

	final Audio121166 activity;
}
