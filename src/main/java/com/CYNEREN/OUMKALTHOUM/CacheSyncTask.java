package com.CYNEREN.OUMKALTHOUM;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Reconciles cache flags and entry states for the playlist off the UI thread. It returns Boolean
 * true only if an entry changed.
 */
final class CacheSyncTask extends AsyncTask {
    Audio121170 audio;

    protected final Object doInBackground(Object params[])
    {
	boolean changed = false;
	// Without both a playlist and a cache service, changed stays false.
	if(audio.playlist == null || audio.cacheService == null)
	{
	    if(audio.playlist != null && audio.cacheService == null)
		;
	} else
	{
	    boolean cacheEnabled = PlaybackSettings.isCacheEnabled();
	    boolean autoDownload = PlaybackSettings.isAutoDownloadEnabled();
	    if(audio.audioService != null)
	    {
		boolean isCurrentPlaylist = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
		AudioItem currentItem;
		// An empty item is used when another playlist plays, so no entry counts as current.
		if(isCurrentPlaylist)
		    currentItem = audio.audioService.getCurrentItem();
		else
		    currentItem = AudioItem.empty();
		int i = audio.playlist.size();
		int j = 0;
		// Stops early once cancelled; earlier changes are kept.
		while(j < i && !isCancelled()) 
		{
		    AudioItem item = audio.playlist.getItem(j);
		    if(item != null)
		    {
			String s = item.getKey();
			boolean isCurrentItem = item.isSameTrack(currentItem);
			if(audio.cacheService.hasItem(s))
			{
			    CacheItem cacheitem = audio.cacheService.getItem(s);
			    if(cacheitem.isCached())
			    {
				boolean keepCached;
				// A cached copy survives only while caching is on and isCached returns true for
				// the key.
				if(cacheEnabled && Audio121170.isCached(audio, s))
				    keepCached = true;
				else
				    keepCached = false;
				if(keepCached != true)
				{
				    audio.cacheService.setCached(s, false);
				    changed = true;
				}
			    }
			    // Queued entries auto-download if allowed and not local. Stale PLAYING or
			    // STREAMING marks on non-current entries become STOPPED.
			    CacheState cachestate = cacheitem.getState();
			    if(autoDownload && cachestate == CacheState.QUEUED)
			    {
				if(item.isDownloadable() && !item.getSource().isLocal())
				    audio.cacheService.startDownload(item.getKey(), false, false);
			    } else
			    if((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrentItem))
			    {
				audio.cacheService.setStatus(s, CacheState.STOPPED);
				changed = true;
			    }
			}
			// The current entry then receives the live state. A player neither playing nor paused
			// leaves it unchanged.
			if(isCurrentPlaylist && isCurrentItem)
				if(audio.audioService.isPlaying())
					if(audio.audioService.isStreaming())
					{
						audio.cacheService.setStatus(s, CacheState.STREAMING);
						changed = true;
					} else
					{
						audio.cacheService.setStatus(s, CacheState.PLAYING);
						changed = true;
					}
				else if(audio.audioService.isPaused())
				{
					audio.cacheService.setStatus(s, CacheState.PAUSED);
					changed = true;
				}
		    }
		    j++;
		}
	    } else
	    {
			// With no audio service, only cached flags are checked.
			int k = audio.playlist.size();
			int l = 0;
			while(l < k && !isCancelled())
			{
				AudioItem item = audio.playlist.getItem(l);
				if(item != null)
				{
					String s = item.getKey();
					if(audio.cacheService.hasItem(s))
					{
						CacheItem cacheitem = audio.cacheService.getItem(s);
						if(cacheitem.isCached())
						{
							boolean keepCached;
							if(cacheEnabled && Audio121170.isCached(audio, s))
							keepCached = true;
							else
							keepCached = false;
							if(keepCached != true)
							{
								audio.cacheService.setCached(s, false);
								changed = true;
							}
						}
					}
				}
				l++;
			}
	    }
	}
	return new Boolean(changed);
    }

    protected final void onCancelled() {
    }

    /**
     * Redraws only when the task was not cancelled and something changed.
     */
    protected final void onPostExecute(Object obj) {
        if (!isCancelled()  &&
        		((Boolean)obj).booleanValue())
        {
        	BaseAdapter listAdapter = (BaseAdapter)audio.getListAdapter();
        	if (listAdapter != null) {
        		listAdapter.notifyDataSetChanged();
        	}
        }
    }
}
