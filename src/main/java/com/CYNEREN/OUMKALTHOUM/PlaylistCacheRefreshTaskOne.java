/*
 * Background pass that brings cache entries for Audio121189's playlist in line with the files and
 * the player. doInBackground walks the playlist in several steps. It uncaches entries that are
 * unchecked or whose file is gone, and re-enqueues queued items in queue mode. It stops play
 * states on tracks that are not current, and copies the player's state onto the current track.
 * onPostExecute redraws the list on the main thread only when the pass reported a change and was
 * not cancelled.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaylistCacheRefreshTaskOne extends AsyncTask {
	Audio121189 activity;

	protected final Object doInBackground(Object[] params) {
		boolean changed = false;
		boolean ccOn = false;
		boolean queueMode = false;
    	
		// Without a playlist or cache service it returns false, so no redraw follows.
		if(activity.playlist == null || activity.cacheService == null)
		{
			if(activity.playlist == null || activity.cacheService == null);
			return new Boolean(false);
		}
		// Settings are read once per pass; a change midway applies on the next run.
		ccOn = PlaybackSettings.isCacheCheckEnabled();
		queueMode = PlaybackSettings.isQueueMode();
		
		if(activity.audioService != null)
		{
			// If the service plays another list, each PLAYING or STREAMING entry becomes STOPPED
			// and no entry mirrors the player.
			boolean playingThisList = activity.playlist.isSameAs(activity.audioService.getPlaylist());
			AudioItem currentItem = playingThisList ? activity.audioService.getCurrentItem() : AudioItem.empty();
			int playlistSize = activity.playlist.size();
			boolean shouldSave = false;
			// isCancelled is checked each step, so cancelling ends the walk early; changes already
			// made stay.
			for(int i = 0; i < playlistSize && !isCancelled(); i++)
			{
				AudioItem listItem = activity.playlist.getItem(i);
				if(listItem != null)
				{
					String songId = listItem.getId();
					boolean isCurrent = listItem.isSameAs(currentItem);
					
					if(activity.cacheService.contains(songId))
					{
						CacheItem cacheEntry = activity.cacheService.get(songId);
						// Drop the cached flag unless cache checking is on and the file is still there
						if(cacheEntry.isCached() && !(ccOn && Audio121189.cacheFileExists(activity, songId)))
						{
							activity.cacheService.setCached(songId, false);
							shouldSave = true;
						}
						// Re-enqueueing never sets shouldSave, so on its own it triggers no
						// redraw.
						CacheState cacheState = cacheEntry.getState();
						if(queueMode && cacheState == CacheState.QUEUED)
						{
							if(listItem.isCacheable() && !listItem.getSource().isLocal())
								activity.cacheService.enqueue(listItem.getId(), false, false);
						}
						else if(cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING)
						{
							if(!playingThisList || !isCurrent)
							{
								activity.cacheService.setState(songId, CacheState.STOPPED);
								shouldSave = true;
							}
						}
					}
					// Mirror the player's state on the current track
					if(playingThisList && isCurrent)
					{
						// Playing outranks paused; a stopped player leaves the current entry
						// unchanged.
						if(activity.audioService.isPlaying())
						{
							if(activity.audioService.isStreaming())
							{
								activity.cacheService.setState(songId, CacheState.STREAMING);
								shouldSave = true;
							}
							else
							{
								activity.cacheService.setState(songId, CacheState.PLAYING);
								shouldSave = true;
							}
						}
						else if(activity.audioService.isPaused())
						{
							activity.cacheService.setState(songId, CacheState.PAUSED);
							shouldSave = true;
						}
					}
				}
			}
			// shouldSave only feeds the result here; nothing is written by this method.
			changed = shouldSave;
		}
		else
		{
			// Without the player service only cached flags are checked; with ccOn false every
			// cached entry is uncached.
			int playlistSize = activity.playlist.size();
			boolean deleted = false;
			for(int i = 0; i < playlistSize && !isCancelled(); i++)
			{
				AudioItem listItem = activity.playlist.getItem(i);
				if(listItem != null)
				{
					String listItemId = listItem.getId();
					if(activity.cacheService.contains(listItemId) && activity.cacheService.get(listItemId).isCached() && !(ccOn && Audio121189.cacheFileExists(activity, listItemId)))
					{
						activity.cacheService.setCached(listItemId, false);
						deleted = true;
					}
				}
			}
			changed = deleted;
		}

		return new Boolean(changed);
	}

	protected final void onCancelled() {
	}

	/**
	 * A cancelled pass never redraws, even if it changed entries.
	 */
	protected final void onPostExecute(Object result) {
		Boolean changed = (Boolean) result;
		if(!isCancelled() && changed.booleanValue()) {
			BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
			if(adapter != null)
				adapter.notifyDataSetChanged();
		}
	}
}
