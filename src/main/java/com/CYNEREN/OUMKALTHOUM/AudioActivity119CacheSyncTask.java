/*
 * Background pass over the activity's playlist that calls cacheService methods for each item,
 * keyed by item.b() and driven by CacheItem values, settings and audio service queries. It returns
 * whether any call it counts ran, and onPostExecute then calls notifyDataSetChanged on the list
 * adapter only for a true result.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class AudioActivity119CacheSyncTask extends AsyncTask {
	/**
	 * Must be set before execute(), because doInBackground reads it without a null check.
	 */
	Audio121119 audio;

	// Brings the cache states of the playlist items in line with the playback state
	@Override
	protected final Object doInBackground(Object[] params) {
		boolean changed = false;

		// With no playlist or cache service, it returns false at once, so no refresh follows.
		if (audio.playlist == null || audio.cacheService == null) {
			return new Boolean(changed);
		}

		boolean autoClear = PlaybackSettings.a();
		boolean autoCache = PlaybackSettings.b();

		if (audio.audioService != null) {	
			Playlist playing = audio.audioService.t();
			boolean playingPlaylist = audio.playlist.b(playing);
			// isCurrentItem is only used together with playingPlaylist, so the AudioItem.a() value
			// decides nothing when the playlists differ.
			AudioItem currentItem = playingPlaylist ? audio.audioService.z() : AudioItem.a();

			int size = audio.playlist.c();
			// Cancellation is checked before each item.
			for (int i = 0; i < size && !isCancelled(); i++) {
				AudioItem item = audio.playlist.b(i);
				if (item == null) {
					continue;
				}

				String itemKey = item.b();
				boolean isCurrentItem = item.a(currentItem);

				if (audio.cacheService.b(itemKey)) {
					CacheItem cacheItem = audio.cacheService.a(itemKey);
					boolean finished = cacheItem.c();

					if (finished) {
						// When finished is true, the entry is kept only if PlaybackSettings.a()
						// and audio.isCached both hold; otherwise cacheService.a(itemKey, false)
						// runs and counts as a change.
						boolean keep = autoClear && audio.isCached(itemKey);
						if (!keep) {
							audio.cacheService.a(itemKey, false);
							changed = true;
						}
					}

					CacheState state = cacheItem.b();

					// The QUEUED branch needs PlaybackSettings.b(), item.l() true and item.e().b()
					// false, and it never sets changed.
					if (autoCache && state == CacheState.QUEUED) {
						if (item.l() && !item.e().b()) {
							audio.cacheService.a(item.b(), false, false);
						}
					} else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
						// PLAYING or STREAMING on any item except the playing playlist's current
						// one is replaced by STOPPED.
						if (!playingPlaylist || !isCurrentItem) {
							audio.cacheService.a(itemKey, CacheState.STOPPED);
							changed = true;
						}
					}
				}

				// This runs whether or not cacheService.b(itemKey) held. B() leads to STREAMING or
				// PLAYING chosen by F(); otherwise C() leads to PAUSED; otherwise nothing is set.
				if (playingPlaylist && isCurrentItem) {
					if (audio.audioService.B()) {
						if (audio.audioService.F()) {
							audio.cacheService.a(itemKey, CacheState.STREAMING);							
						} else {
							audio.cacheService.a(itemKey, CacheState.PLAYING);
						}

						changed = true;
					} else if (audio.audioService.C()) {
						audio.cacheService.a(itemKey, CacheState.PAUSED);
						changed = true;
					}
				}			
			}
		} else {
			// Without the audio service, only the finished check runs.
			int size = audio.playlist.c();
			for (int i = 0; i < size && !isCancelled(); i++) {
				AudioItem item = audio.playlist.b(i);
				if (item == null) {
					continue;
				}

				String itemKey = item.b();
				if (audio.cacheService.b(itemKey)) {
					CacheItem cacheItem = audio.cacheService.a(itemKey);
					boolean finished = cacheItem.c();
					if (finished) {
						boolean keep = autoClear && audio.isCached(itemKey);
						if (!keep) {
							audio.cacheService.a(itemKey, false);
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
		if (!isCancelled() && changed) {
			BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();			
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
