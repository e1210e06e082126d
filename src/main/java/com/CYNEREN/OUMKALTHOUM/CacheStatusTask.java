/*
 * Runs off the UI thread to bring the cache service's per-URL records for the Audio121147 playlist
 * in line with the settings and the player's state. Afterwards, on the UI thread, it redraws the
 * list if anything changed. activity must be set before execute. doInBackground returns a Boolean
 * that onPostExecute reads.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Updates the cache state of each playlist item and reports whether the list needs a redraw.
final class CacheStatusTask extends AsyncTask {

	/**
	 * No constructor sets this, so a null here makes doInBackground throw on its first check.
	 */
	Audio121147 activity;

	@Override
	protected Object doInBackground(Object[] parms) {
		// Any setCached or setStatus call below turns this true, and it becomes the task's result.
		boolean refreshNeeded = false;
		// Without a playlist or a cache service, no record is touched and the result is false.
		if (((activity.playlist != null) && (activity.audioCacheService != null))) {
			// With caching on, a cached flag survives only while isTrackCached confirms the URL;
			// with caching off, every cached flag is cleared. doQueued lets QUEUED items start
			// downloading.
			boolean doStale = PlaybackSettings.isCacheEnabled();
			boolean doQueued = PlaybackSettings.isAutoCacheEnabled();
			if (activity.audioService != null) {
				// The service's current item is used only when the service holds this same
				// playlist; otherwise currentTrack compares against AudioItem.empty().
				boolean playlistPlaying = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
				AudioItem current = playlistPlaying ? activity.audioService.getCurrentItem() : AudioItem.empty();
				int maxItem = activity.playlist.size();
				// isCancelled is checked before each item, so a cancel stops the walk between
				// items.
				for (int x = 0; ((x < maxItem) && (!isCancelled())); x++) {
					AudioItem item = activity.playlist.getItem(x);
					if (item != null) {
						String url = item.getUri();
						boolean currentTrack = item.isSameAs(current);
						if (activity.audioCacheService.hasItem(url)) {
							CacheItem citem = activity.audioCacheService.getItem(url);
							if (citem.isCached()) {
								if (doStale) {
									if (!activity.isTrackCached(url)) {
										activity.audioCacheService.setCached(url, false);
										refreshNeeded = true;
									}
								} else {
									activity.audioCacheService.setCached(url, false);
									refreshNeeded = true;
								}
							}
							CacheState state = citem.getState();
							// A QUEUED item downloads only if it is cacheable and not an asset. A
							// PLAYING or STREAMING mark is reset to STOPPED unless the row is the
							// current track of the playing playlist.
							if ((doQueued) && (state == CacheState.QUEUED)) {
								if (item.isCacheable()) {
									if (!(item.isAsset())) {
										activity.audioCacheService.startDownload(item.getUri(), false, false);
									}
								}
							} else if (((state == CacheState.PLAYING) || 
							        (state == CacheState.STREAMING))){
								if ((!playlistPlaying) || (!currentTrack)) {
									activity.audioCacheService.setStatus(url, CacheState.STOPPED);
									refreshNeeded = true;
								}
							}
						}
						// The current track's status follows the live player: STREAMING or PLAYING
						// while playing, PAUSED while paused. This runs even when the URL had no
						// record, and while playing it forces a redraw on every run.
						if (playlistPlaying && currentTrack) {
							if (activity.audioService.isPlaying()) {
								if (activity.audioService.isStreaming()) {
									activity.audioCacheService.setStatus(url, CacheState.STREAMING);
									refreshNeeded = true;
								} else {
									activity.audioCacheService.setStatus(url, CacheState.PLAYING);
									refreshNeeded = true;
								}
							} else if (activity.audioService.isPaused()) {
								activity.audioCacheService.setStatus(url, CacheState.PAUSED);
								refreshNeeded = true;
							}
						}
						
					}
				}
			} else {
				// With no audio service only the cached flags are checked, and play states are
				// left as recorded.
				int maxItem = activity.playlist.size();
                for (int x = 0; ((x < maxItem) && (!isCancelled())); x++) {
                    AudioItem item = activity.playlist.getItem(x);
                    if (item != null) {
                        String url = item.getUri();
                        if (activity.audioCacheService.hasItem(url)) {
                            CacheItem citem = activity.audioCacheService.getItem(url);
                            if (citem.isCached()) {
                                if (doStale) {
                                    if (!activity.isTrackCached(url)) {
                                        activity.audioCacheService.setCached(url, false);
                                        refreshNeeded = true;
                                    }
                                } else {
                                    activity.audioCacheService.setCached(url, false);
                                    refreshNeeded = true;
                                }
                            }                       
                        }
                    }
                }
			}			
		}
		return new Boolean(refreshNeeded);
	}
	
	@Override
	protected void onCancelled () {
	}
	
	@Override
	protected void onPostExecute(Object result) {
		Boolean r = (Boolean) result;
		// A cancelled task or a false result skips the redraw; only true notifies the adapter.
		if (isCancelled()) {
		} else if (r) {
		    BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
		    if (adapter != null) {
		        adapter.notifyDataSetChanged();
		    }
		}
	}
}
