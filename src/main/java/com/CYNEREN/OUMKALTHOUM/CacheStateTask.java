/*
 * Background task that lines up each playlist item's entry in audioCacheService with the cache
 * settings and the playback service, then redraws the list when anything changed. With a service
 * present, it can clear cached flags, start downloads for queued items, set STOPPED on items that
 * are no longer current, and set the current item's status from the service. Without a service,
 * only cached flags are reconciled. The loop reads activity fields off the UI thread, while
 * onPostExecute runs on the UI thread.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateTask extends AsyncTask {
	/**
	 * This must be set before execute, because doInBackground uses it immediately with no null
	 * check.
	 */
	Audio121153 activity;

	// Syncs the cache states of the playlist items with the playback service; returns whether any changed.
	@Override
	protected final Object doInBackground(Object... objArr) {
		boolean changed;
		if (this.activity.playlist != null && this.activity.audioCacheService != null) {
			boolean cachingEnabled = PlaybackSettings.isCacheEnabled();
			boolean downloadingEnabled = PlaybackSettings.isAutoCacheEnabled();
			if (this.activity.audioService != null) {
				boolean samePlaylist = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
				// If the service holds a different playlist, every item is compared against
				// AudioItem.empty() instead of the service's current item.
				AudioItem currentItem = samePlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
				int count = this.activity.playlist.size();
				changed = false;
				// The loop stops between items once the task is cancelled, and changed keeps its
				// value up to that point.
				for (int i = 0; i < count && !isCancelled(); i++) {
					AudioItem audioItem = this.activity.playlist.getItem(i);
					if (audioItem != null) {
						String key = audioItem.getUri();
						boolean isCurrent = audioItem.isSameAs(currentItem);
						if (this.activity.audioCacheService.hasItem(key)) {
							CacheItem cacheItem = this.activity.audioCacheService.getItem(key);
							// The cached flag is cleared unless caching is enabled and isCached
							// returns true for the key.
							if (cacheItem.isCached() && !(cachingEnabled && this.activity.isCached(key))) {
								this.activity.audioCacheService.setCached(key, false);
								changed = true;
							}
							CacheState state = cacheItem.getState();
							if (downloadingEnabled && state == CacheState.QUEUED) {
								// A queued download starts only for cacheable items that are not
								// assets. The call does not set changed.
								if (audioItem.isCacheable() && !audioItem.isAsset()) {
									this.activity.audioCacheService.startDownload(audioItem.getUri(), false, false);
								}
							} else if ((state == CacheState.PLAYING || state == CacheState.STREAMING)
									&& (!samePlaylist || !isCurrent)) {
								this.activity.audioCacheService.setStatus(key, CacheState.STOPPED);
								changed = true;
							}
						}
						// The current item's status is set whether or not it had a cache entry,
						// and changed becomes true. So while playing or paused, every run causes a
						// redraw.
						if (samePlaylist && isCurrent) {
							if (this.activity.audioService.isPlaying()) {
								if (this.activity.audioService.isStreaming()) {
									this.activity.audioCacheService.setStatus(key, CacheState.STREAMING);
									changed = true;
								} else {
									this.activity.audioCacheService.setStatus(key, CacheState.PLAYING);
									changed = true;
								}
							} else if (this.activity.audioService.isPaused()) {
								this.activity.audioCacheService.setStatus(key, CacheState.PAUSED);
								changed = true;
							}
						}
					}
				}
			} else {
				// With no service bound, only the cached flags are corrected.
				int count = this.activity.playlist.size();
				changed = false;
				for (int i = 0; i < count && !isCancelled(); i++) {
					AudioItem audioItem = this.activity.playlist.getItem(i);
					if (audioItem != null) {
						String key = audioItem.getUri();
						if (this.activity.audioCacheService.hasItem(key)
								&& this.activity.audioCacheService.getItem(key).isCached()
								&& !(cachingEnabled && this.activity.isCached(key))) {
							this.activity.audioCacheService.setCached(key, false);
							changed = true;
						}
					}
				}
			}
		} else {
			changed = false;
		}
		return new Boolean(changed);
	}

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(Object obj) {
		Boolean bool = (Boolean) obj;
		// A cancelled task or an unchanged result skips notifyDataSetChanged, and a missing
		// adapter skips it too.
		if (!isCancelled() && bool.booleanValue()) {
			BaseAdapter baseAdapter = (BaseAdapter) this.activity.getListAdapter();
			if (baseAdapter != null) {
				baseAdapter.notifyDataSetChanged();
			}
		}
	}
}
