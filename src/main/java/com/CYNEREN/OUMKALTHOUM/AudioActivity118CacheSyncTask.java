/*
 * Reconciles the cache entries of the activity's playlist with the audio service on a background
 * thread. doInBackground walks the items by URI: finished entries are cleared unless kept, queued
 * entries may start a download, stale PLAYING or STREAMING states are stopped, and the current
 * item takes the live playback state. Its Boolean result reaches onPostExecute, which refreshes
 * the list only when something changed.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class AudioActivity118CacheSyncTask extends AsyncTask {
	/**
	 * Must be assigned before execute(), because doInBackground dereferences it at once with no
	 * null check.
	 */
	Audio121118 audio;

	// Brings the cache states of the playlist items in line with the playback state
	@Override
	protected final Object doInBackground(Object[] params) {
		boolean changed = false;

		// With no playlist or cache service, nothing is checked and false comes back, so no list
		// refresh follows.
		if (audio.playlist == null || audio.audioCacheService == null) {
			return new Boolean(changed);
		}

		boolean autoClear = PlaybackSettings.isCacheEnabled();
		boolean autoCache = PlaybackSettings.isAutoCacheEnabled();

		if (audio.audioService != null) {	
			Playlist playing = audio.audioService.getPlaylist();
			boolean playingPlaylist = audio.playlist.isSamePlaylist(playing);
			// isCurrentItem is only read together with playingPlaylist, so the AudioItem.empty()
			// value never decides anything for a playlist that isn't playing.
			AudioItem currentItem = playingPlaylist ? audio.audioService.getCurrentItem() : AudioItem.empty();

			int size = audio.playlist.size();
			// isCancelled() is checked before each item, so a cancel stops the walk between items.
			for (int i = 0; i < size && !isCancelled(); i++) {
				AudioItem item = audio.playlist.getItem(i);
				if (item == null) {
					continue;
				}

				String itemKey = item.getUri();
				boolean isCurrentItem = item.isSameAs(currentItem);

				if (audio.audioCacheService.hasItem(itemKey)) {
					CacheItem cacheItem = audio.audioCacheService.getItem(itemKey);
					boolean finished = cacheItem.isCached();

					if (finished) {
						// A finished entry stays only when both isCacheEnabled() and
						// Audio121118.isCached hold; otherwise it is marked uncached and counted
						// as a change.
						boolean keep = autoClear && Audio121118.isCached(audio, itemKey);
						if (!keep) {
							audio.audioCacheService.setCached(itemKey, false);
							changed = true;
						}
					}

					CacheState state = cacheItem.getState();

					// Starting a download does not set changed, so a download alone triggers no
					// list refresh.
					if (autoCache && state == CacheState.QUEUED) {
						if (item.isCacheable() && !item.getStreamType().isLive()) {
							audio.audioCacheService.startDownload(item.getUri(), false, false);
						}
					} else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
						if (!playingPlaylist || !isCurrentItem) {
							audio.audioCacheService.setStatus(itemKey, CacheState.STOPPED);
							changed = true;
						}
					}
				}

				// This runs even when the cache has no entry for the key. A playing service gives
				// STREAMING or PLAYING, a paused one gives PAUSED, and any other state leaves the
				// status alone.
				if (playingPlaylist && isCurrentItem) {
					if (audio.audioService.isPlaying()) {
						if (audio.audioService.isStreaming()) {
							audio.audioCacheService.setStatus(itemKey, CacheState.STREAMING);							
						} else {
							audio.audioCacheService.setStatus(itemKey, CacheState.PLAYING);
						}

						changed = true;
					} else if (audio.audioService.isPaused()) {
						audio.audioCacheService.setStatus(itemKey, CacheState.PAUSED);
						changed = true;
					}
				}			
			}
		} else {
			// Without the audio service, only the finished-entry check runs; no statuses change
			// and no downloads start.
			int size = audio.playlist.size();
			for (int i = 0; i < size && !isCancelled(); i++) {
				AudioItem item = audio.playlist.getItem(i);
				if (item == null) {
					continue;
				}

				String itemKey = item.getUri();
				if (audio.audioCacheService.hasItem(itemKey)) {
					CacheItem cacheItem = audio.audioCacheService.getItem(itemKey);
					boolean finished = cacheItem.isCached();
					if (finished) {
						boolean keep = autoClear && Audio121118.isCached(audio, itemKey);
						if (!keep) {
							audio.audioCacheService.setCached(itemKey, false);
							changed = true;
						}
					}
				}
			}
		}

		return new Boolean(changed);	
	}

	@Override
	protected final void onCancelled() {
		return;
	}

	@Override
	protected final void onPostExecute(final Object result) {
		boolean changed = (Boolean) result;
		// Only a true result reaches the adapter, and a null adapter is skipped.
		if (!isCancelled() && changed) {
			BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();			
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
