/*
 * Brings the cache service's per-item flags for Audio121146's playlist in line with settings and
 * playback on a background thread, then refreshes the list if anything changed. For each item,
 * doInBackground clears cached flags that fail the auto-cache check, starts downloads for queued
 * items when auto-cache is on, and stops items marked playing or streaming that are not the
 * service's current one. It also marks the current item streaming, playing or paused. With no
 * audio service only the cached-flag pass runs. The player field must be set before execute.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

final class CacheSyncTask13 extends AsyncTask<Object, Object, Object> {

	Audio121146 player;
	
	CacheSyncTask13() {
		this.player = null;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		boolean changed = false;
		if (player.playlist != null && player.audioCacheService != null) {
			boolean autoCacheStreamed = PlaybackSettings.isCacheEnabled();
			boolean autoCacheDownloadable = PlaybackSettings.isAutoCacheEnabled();
			if (player.audioService != null) {
				// Only when the service holds this playlist can an item here be its current one.
				boolean isThisPlaylist = player.playlist.isSamePlaylist(player.audioService.getPlaylist());
				final AudioItem currentItem;
				if (isThisPlaylist) {
					currentItem = player.audioService.getCurrentItem();
				}
				else {
					// In this branch isThisPlaylist is false, so the current-item block below is
					// skipped and any PLAYING or STREAMING item is stopped.
					currentItem = AudioItem.empty();
				}
				final int len = player.playlist.size();
				for (int i = 0; i < len; i++) {
					if (isCancelled()) {
						break;
					}
					final AudioItem ai = player.playlist.getItem(i);
					if (ai != null) {
						final String key = ai.getUri();
						final boolean isThisItem = ai.isSameAs(currentItem);
						CacheState status;
						if (player.audioCacheService.hasItem(key)) {
							CacheItem cacheItem = player.audioCacheService.getItem(key);
							if (cacheItem.isCached()) {
								// A cached flag stays only when auto-caching of streamed items is
								// on and isCached reports the file.
								boolean deleteCacheLocationIfCounterExists = autoCacheStreamed && player.isCached(key);
								if (!deleteCacheLocationIfCounterExists) {
									player.audioCacheService.setCached(key, false);
									changed = true;
								}
							}
							status = cacheItem.getState();
							// Starting a download does not set changed, so a download alone does
							// not refresh the list.
							if (autoCacheDownloadable && status == CacheState.QUEUED) {
								if (ai.isCacheable() && !player.audioCacheService.isCached(ai.getUri())) {
									String s = ai.getUri();
									player.audioCacheService.startDownload(s, false, false);
								}
							}
							else if (status == CacheState.PLAYING || status == CacheState.STREAMING) {
								// Example: an item marked PLAYING while the service plays a
								// different item or playlist is set to STOPPED.
								if (!isThisPlaylist || !isThisItem) {
									player.audioCacheService.setStatus(key, CacheState.STOPPED);
									changed = true;
								}
							}
						}
						// Reflect the service's playback state on the current item.
						if (isThisPlaylist && isThisItem) {
							// This runs whether or not hasItem found the key; a service that is
							// neither playing nor paused leaves the status as it was.
							if (player.audioService.isPlaying()) {
								if (player.audioService.isStreaming()) {
									player.audioCacheService.setStatus(key, CacheState.STREAMING);
									changed = true;
								}
								else {
									player.audioCacheService.setStatus(key, CacheState.PLAYING);
									changed = true;
								}
							}
							else if (player.audioService.isPaused()) {
								player.audioCacheService.setStatus(key, CacheState.PAUSED);
								changed = true;
							}
						}
					}
				}
			} // player.audioService != null
			else {
				// No service means no current item, so only stale cached flags are cleared.
				final int len = player.playlist.size();
				for (int i = 0; i < len; i++) {
					if (isCancelled()) {
						break;
					}
					final AudioItem ai = player.playlist.getItem(i);
					if (ai != null) {
						final String key = ai.getUri();
						if (player.audioCacheService.hasItem(key)) {
							CacheItem cacheItem = player.audioCacheService.getItem(key);
							if (cacheItem.isCached()) {
								boolean deleteCacheLocationIfCounterExists = autoCacheStreamed && player.isCached(key);
								if (!deleteCacheLocationIfCounterExists) {
									player.audioCacheService.setCached(key, false);
									changed = true;
								}
							}
						}
					}
				}
			} // player.audioService null
		}
		else {
			if (player.playlist != null) {
				AudioCacheService service = player.audioCacheService;
			}
		}
		return new Boolean(changed);
	}

	@Override 
	protected final void onPostExecute(Object result) {
		// Runs on the UI thread with the Boolean from doInBackground.
		Boolean r = (Boolean) result;
		if (!isCancelled()) {
			if (r) {
				ListAdapter adapter = player.getListAdapter();	
				BaseAdapter baseAdapter = (BaseAdapter)adapter;
				if (baseAdapter != null) {
					baseAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	@Override
	protected final void onCancelled() {
		return;
	}

}
