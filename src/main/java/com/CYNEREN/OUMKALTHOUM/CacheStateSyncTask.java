/*
 * Background task that lines up each playlist item's entry in the activity's cacheService with the
 * settings and the playback state. When anything changes, the list adapter redraws. With an audio
 * service present, the task can clear cached flags, call setQueued for queued items, set STOPPED
 * on items that are no longer current, and mark the current item PLAYING, STREAMING or PAUSED.
 * Without a service, it only clears cached flags.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateSyncTask extends AsyncTask {
	/**
	 * This must be assigned before execute, because doInBackground dereferences it with no null
	 * check.
	 */
	Audio121154 activity;

	// Syncs the cache states of the playlist items with the playback service; returns whether any changed.
	@Override
	protected final Object doInBackground(Object... objArr) {
		boolean changed;
		if (this.activity.playlist != null && this.activity.cacheService != null) {
			boolean cachingEnabled = PlaybackSettings.isCachingEnabled();
			boolean downloadingEnabled = PlaybackSettings.isDownloadingEnabled();
			if (this.activity.audioService != null) {
				boolean samePlaylist = this.activity.playlist.isSame(this.activity.audioService.getPlaylist());
				// When the service plays another playlist, items are compared against
				// AudioItem.empty() instead of the service's current item.
				AudioItem currentItem = samePlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
				int count = this.activity.playlist.size();
				changed = false;
				// isCancelled is checked before each item, so a cancel stops the loop between
				// items.
				for (int i = 0; i < count && !isCancelled(); i++) {
					AudioItem audioItem = this.activity.playlist.get(i);
					if (audioItem != null) {
						String key = audioItem.getUrl();
						boolean isCurrent = audioItem.isSame(currentItem);
						if (this.activity.cacheService.contains(key)) {
							CacheItem cacheItem = this.activity.cacheService.get(key);
							// A cached flag is kept only when caching is enabled and access$3400
							// accepts the key. With caching off, every cached entry is cleared.
							if (cacheItem.isCached() && !(cachingEnabled && Audio121154.access$3400(this.activity, key))) {
								this.activity.cacheService.setCached(key, false);
								changed = true;
							}
							CacheState state = cacheItem.getState();
							if (downloadingEnabled && state == CacheState.QUEUED) {
								if (audioItem.isDownloadable() && !audioItem.getLocalFile().exists()) {
									// setQueued does not set changed, so this update alone does
									// not trigger a redraw.
									this.activity.cacheService.setQueued(audioItem.getUrl(), false, false);
								}
							} else if ((state == CacheState.PLAYING || state == CacheState.STREAMING)
									&& (!samePlaylist || !isCurrent)) {
								this.activity.cacheService.setState(key, CacheState.STOPPED);
								changed = true;
							}
						}
						// The current item's state is written even without a cache entry, and
						// changed is set each time. As a result, the list redraws on every run
						// while the item plays or is paused.
						if (samePlaylist && isCurrent) {
							if (this.activity.audioService.isPlaying()) {
								if (this.activity.audioService.isStreaming()) {
									this.activity.cacheService.setState(key, CacheState.STREAMING);
									changed = true;
								} else {
									this.activity.cacheService.setState(key, CacheState.PLAYING);
									changed = true;
								}
							} else if (this.activity.audioService.isPaused()) {
								this.activity.cacheService.setState(key, CacheState.PAUSED);
								changed = true;
							}
						}
					}
				}
			} else {
				// With no service, play states are left as they are and only cached flags are
				// reconciled.
				int count = this.activity.playlist.size();
				changed = false;
				for (int i = 0; i < count && !isCancelled(); i++) {
					AudioItem audioItem = this.activity.playlist.get(i);
					if (audioItem != null) {
						String key = audioItem.getUrl();
						if (this.activity.cacheService.contains(key)
								&& this.activity.cacheService.get(key).isCached()
								&& !(cachingEnabled && Audio121154.access$3400(this.activity, key))) {
							this.activity.cacheService.setCached(key, false);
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
		// The redraw is skipped when the task was cancelled, when nothing changed, or when there
		// is no adapter.
		if (!isCancelled() && bool.booleanValue()) {
			BaseAdapter baseAdapter = (BaseAdapter) this.activity.getListAdapter();
			if (baseAdapter != null) {
				baseAdapter.notifyDataSetChanged();
			}
		}
	}
}
