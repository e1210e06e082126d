/*
 * Background pass that brings cache entries for Audio121190's playlist in line with the files and
 * the player. It walks each playlist item in several steps. It clears cached flags unless cache
 * checking is on and the file exists, and re-enqueues QUEUED items in queue mode. It stops PLAYING
 * or STREAMING entries that are not the current track, and copies the player's playing, streaming
 * or paused state onto the current track. The result says whether anything changed. onPostExecute
 * runs on the main thread and redraws the list adapter only for a change in a pass that was not
 * cancelled.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaylistCacheRefreshTaskTwo extends AsyncTask {
	Audio121190 activity;

	protected final Object doInBackground(Object[] params) {
        // Stays false unless an entry changes; it becomes the task's result.
        boolean shouldNotify = false;
        boolean ccOn = false;
        boolean queueMode = false;
        // A missing playlist or cache service leaves the result false; nothing is read or changed.
        if(activity.playlist == null || activity.cacheService == null)
        {
        	if(activity.playlist == null || activity.cacheService == null);
        	shouldNotify = false;
        }
        else
        {
	        // Settings are read once per pass, so a change during the walk takes effect on the
	        // next run.
	        ccOn = PlaybackSettings.isCacheCheckEnabled();
	        queueMode = PlaybackSettings.isQueueMode();
	        if(activity.audioService != null)
	        {
	        	// When the service plays another list, the empty item stands in as current. The
	        	// playingThisList checks below then stop every PLAYING or STREAMING entry and
	        	// mirror nothing.
	        	final boolean playingThisList = activity.playlist.isSameAs(activity.audioService.getPlaylist());
	        	AudioItem currentItem = playingThisList ? activity.audioService.getCurrentItem() : AudioItem.empty();
	        	final int playlistSize = activity.playlist.size();
	        	boolean shouldSave = false;
	            // isCancelled is checked each step, so cancelling ends the walk early; entries
	            // already changed stay changed.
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
	                        if(cacheEntry.isCached() && !(ccOn && Audio121190.cacheFileExists(activity, songId)))
	                        {
	                            activity.cacheService.setCached(songId, false);
	                            shouldSave = true;
	                        }
	                        CacheState cacheState = cacheEntry.getState();
	                        // Example: in queue mode a QUEUED remote cacheable item is enqueued
	                        // with both flags false. A QUEUED local one is left alone, and with
	                        // queue mode off a QUEUED entry is not touched.
	                        final boolean queued = queueMode && cacheState == CacheState.QUEUED;
	                        if(queued)
	                        {
	                            // Enqueueing does not set shouldSave, so on its own it never
	                            // causes a redraw.
	                            if(!listItem.isCacheable() || listItem.getSource().isLocal());
	                            else
	                            	activity.cacheService.enqueue(listItem.getId(), false, false);
	                        }
	                        else if(cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING)
	                        	if(!playingThisList || !isCurrent)
	                            {
	                                activity.cacheService.setState(songId, CacheState.STOPPED);
	                                shouldSave = true;
	                            }
	                    }
	                    // Mirror the player's state on the current track
	                    if(playingThisList && isCurrent)
	                    {
	                        // Playing outranks paused, and streaming picks STREAMING over PLAYING.
	                        // A stopped player leaves the current entry as it was.
	                        if(activity.audioService.isPlaying())
	                        {
	                            if(activity.audioService.isStreaming())
	                            {
	                                activity.cacheService.setState(songId, CacheState.STREAMING);
	                                shouldSave = true;
	                            } else
	                            {
	                                activity.cacheService.setState(songId, CacheState.PLAYING);
	                                shouldSave = true;
	                            }
	                        } else
	                        if(activity.audioService.isPaused())
	                        {
	                            activity.cacheService.setState(songId, CacheState.PAUSED);
	                            shouldSave = true;
	                        }
	                    }
	                }
	            }

	            // shouldSave only decides the result here; this method writes nothing to storage.
	            shouldNotify = shouldSave;
	        } else
	        {
	        	// Without the player service only cached flags are checked. Example: with ccOn
	        	// false, every cached entry is uncached even if its file exists.
	        	final int playlistSize = activity.playlist.size();
	        	boolean deleted = false;
	            for(int i = 0; i < playlistSize && !isCancelled(); i++)
	            {
	                final AudioItem listItem = activity.playlist.getItem(i);
	                if(listItem != null)
	                {
	                    String listItemId = listItem.getId();
	                    if(activity.cacheService.contains(listItemId) && activity.cacheService.get(listItemId).isCached() && !(ccOn && Audio121190.cacheFileExists(activity, listItemId)))
	                    {
	                        activity.cacheService.setCached(listItemId, false);
	                        deleted = true;
	                    }
	                }
	            }

	            shouldNotify = deleted;
	        }
	    }
    	// The Boolean goes to onPostExecute.
    	return new Boolean(shouldNotify);

	}

	protected final void onCancelled()
	{
	}

	protected final void onPostExecute(Object result)
	{
	    Boolean changed = (Boolean)result;
	    // A cancelled pass never redraws, even if it changed entries.
	    if(!isCancelled() && changed.booleanValue())
	    {
	        BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
	        if(adapter != null)
	            adapter.notifyDataSetChanged();
	    }
	}
}
