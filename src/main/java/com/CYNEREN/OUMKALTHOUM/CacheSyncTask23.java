/*
 * Runs a background pass over the screen's playlist that brings each item's cache entry in line
 * with the settings and the player. It clears cached flags that should not be kept, starts queued
 * downloads, resets stale playing or streaming marks, and marks the current track as playing,
 * streaming or paused. doInBackground returns whether anything changed, and onPostExecute then
 * refreshes the list adapter on the UI thread unless the task was cancelled.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// AsyncTask for synchronizing cache states
final class CacheSyncTask23 extends AsyncTask {
	/**
	 * There is no constructor, so this field must be set before execute; doInBackground
	 * dereferences it without a null check.
	 */
	Audio121193 audio;

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(Object result) {
		Boolean changed = (Boolean) result;
		if (!isCancelled() && changed) {
			BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		boolean changed = false;

		// Without a playlist or a cache service there is nothing to sync, so it reports no change
		// and the adapter is not refreshed.
		if (audio.playlist == null || audio.cacheService == null) {
			return new Boolean(changed);
		}

		boolean keepCache = PlaybackSettings.isCacheEnabled();
		boolean queueDownload = PlaybackSettings.isAutoCacheEnabled();

		// Sync cache states with audio service state
		if (audio.audioService != null) {
			boolean isSamePlaylist = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
			// When the service plays another playlist, an empty item is compared instead, so no
			// entry here counts as the current track.
			AudioItem currentItem = isSamePlaylist ? audio.audioService.getCurrentItem() : AudioItem.empty();
			int playlistSize = audio.playlist.size();

			// isCancelled is checked on each step so a cancelled task stops early; changes already
			// made stay in place.
			for (int i = 0; i < playlistSize && !isCancelled(); i++) {
				AudioItem item = audio.playlist.getItem(i);
				if (item != null) {
					String key = item.getUri();
					boolean isCurrentTrack = item.isSameAs(currentItem);

					if (audio.cacheService.hasItem(key)) {
						CacheItem cacheItem = audio.cacheService.getItem(key);

						if (cacheItem.isCached()) {
							// Clear the cached flag unless keeping is enabled and the item is protected
							if (!keepCache || !Audio121193.isCached(audio, key)) {
								audio.cacheService.setCached(key, false);
								changed = true;
							}
						}

						CacheState state = cacheItem.getState();
						// Only queued items that are cacheable and not assets start a download,
						// and starting one does not set changed.
						if (queueDownload && state == CacheState.QUEUED) {
							if (item.isCacheable() && !item.isAsset()) {
								audio.cacheService.startDownload(item.getUri(), false, false);
							}
						} else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
							// A playing or streaming mark on any item other than the service's
							// current track is stale and is reset to STOPPED.
							if (!isSamePlaylist || !isCurrentTrack) {
								audio.cacheService.setStatus(key, CacheState.STOPPED);
								changed = true;
							}
						}
					}

					// The current track's status is written on every pass even if its key had no
					// cache entry; a player neither playing nor paused leaves it untouched.
					if (isSamePlaylist && isCurrentTrack) {
						if (audio.audioService.isPlaying()) {
							changed = true;
							if (audio.audioService.isStreaming()) {
								audio.cacheService.setStatus(key, CacheState.STREAMING);
							} else {
								audio.cacheService.setStatus(key, CacheState.PLAYING);
							}
						} else if (audio.audioService.isPaused()) {
							changed = true;
							audio.cacheService.setStatus(key, CacheState.PAUSED);
						}
					}
				}
			}
		} else {
			// No audio service, just clean up
			int playlistSize = audio.playlist.size();
			for (int i = 0; i < playlistSize && !isCancelled(); i++) {
				AudioItem item = audio.playlist.getItem(i);
				if (item != null) {
					String key = item.getUri();
					if (audio.cacheService.hasItem(key)) {
						CacheItem cacheItem = audio.cacheService.getItem(key);
						if (cacheItem.isCached()) {
							if (!keepCache || !Audio121193.isCached(audio, key)) {
								audio.cacheService.setCached(key, false);
								changed = true;
							}
						}
					}
				}
			}
		}

		return new Boolean(changed);
	}
}
