/*
 * Off the UI thread, checks every playlist item against the AudioCacheService. It drops cached
 * flags when caching is off or the file is unavailable, may start downloads for queued items, and
 * gives the player's current item a STREAMING, PLAYING or PAUSED status. doInBackground returns
 * whether any entry changed, and onPostExecute then refreshes the list adapter. Without an
 * AudioService, only the cached flags are checked.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache states of the playlist items in line with the player and cache settings
final class CacheRefreshTask10 extends AsyncTask {
  /**
   * This field must be assigned before execute, since the constructor leaves it null and
   * doInBackground dereferences it right away.
   */
  Audio121155 activity;

  CacheRefreshTask10() {
  }

  @Override
  protected final Object doInBackground(Object[] params) {
    boolean flag;
    if (activity.mPlaylist != null && activity.mAudioCacheService != null) {
      boolean cacheEnabled = PlaybackSettings.isCacheEnabled();
      boolean queueEnabled = PlaybackSettings.isAutoCacheEnabled();
      if (activity.mAudioService != null) {
        // An item counts as current only when the service plays this same playlist; otherwise
        // every item is compared against AudioItem.empty().
        boolean samePlaylist = activity.mPlaylist.isSamePlaylist(activity.mAudioService.getPlaylist());
        AudioItem currentItem = samePlaylist ? activity.mAudioService.getCurrentItem() : AudioItem.empty();
        int count = activity.mPlaylist.size();
        flag = false;
        // isCancelled is checked on each pass, so cancelling stops the loop between items; flag
        // records whether any cache entry changed.
        for (int i = 0; i < count && !isCancelled(); i++) {
          AudioItem audioitem = activity.mPlaylist.getItem(i);
          if (audioitem != null) {
            String s = audioitem.getUri();
            boolean isCurrent = audioitem.isSameAs(currentItem);
            if (activity.mAudioCacheService.hasItem(s)) {
              CacheItem cacheitem = activity.mAudioCacheService.getItem(s);
              // A cached flag is cleared when caching is disabled or the cached file is not
              // available; with cacheEnabled false, for example, every cached entry is cleared.
              if (cacheitem.isCached() && (!cacheEnabled || !Audio121155.isCachedFileAvailable(activity, s))) {
                activity.mAudioCacheService.setCached(s, false);
                flag = true;
              }
              CacheState state = cacheitem.getState();
              // With auto caching on, a QUEUED item starts downloading only if it is cacheable and
              // not an asset, and this branch leaves flag unchanged.
              if (queueEnabled && state == CacheState.QUEUED) {
                if (audioitem.isCacheable() && !audioitem.isAsset())
                  activity.mAudioCacheService.startDownload(audioitem.getUri(), false, false);
              } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                // A PLAYING or STREAMING entry that is no longer the service's current item is
                // reset to STOPPED.
                activity.mAudioCacheService.setStatus(s, CacheState.STOPPED);
                flag = true;
              }
            }
            // The current item's status is then set from the player: STREAMING or PLAYING while
            // playing, PAUSED when paused, unchanged otherwise. This runs even when hasItem was
            // false.
            if (samePlaylist && isCurrent) {
              if (activity.mAudioService.isPlaying()) {
                if (activity.mAudioService.isStreaming()) {
                  activity.mAudioCacheService.setStatus(s, CacheState.STREAMING);
                  flag = true;
                } else {
                  activity.mAudioCacheService.setStatus(s, CacheState.PLAYING);
                  flag = true;
                }
              } else if (activity.mAudioService.isPaused()) {
                activity.mAudioCacheService.setStatus(s, CacheState.PAUSED);
                flag = true;
              }
            }
          }
        }
      } else {
        // With no AudioService no item can be current, so only stale cached flags are cleared.
        int count = activity.mPlaylist.size();
        flag = false;
        for (int i = 0; i < count && !isCancelled(); i++) {
          AudioItem audioitem = activity.mPlaylist.getItem(i);
          if (audioitem != null) {
            String s = audioitem.getUri();
            if (activity.mAudioCacheService.hasItem(s) && activity.mAudioCacheService.getItem(s).isCached()
                && (!cacheEnabled || !Audio121155.isCachedFileAvailable(activity, s))) {
              activity.mAudioCacheService.setCached(s, false);
              flag = true;
            }
          }
        }
      }
    } else {
      if (activity.mPlaylist != null) {
        AudioCacheService audiocacheservice = activity.mAudioCacheService;
      }
      // Without a playlist or a cache service the task reports no change.
      flag = false;
    }
    return new Boolean(flag);
  }

  @Override
  protected final void onCancelled() {
  }

  @Override
  protected final void onPostExecute(Object obj) {
    Boolean result = (Boolean)obj;
    // The adapter is notified only when the run was not cancelled and changed something, so an
    // unchanged pass does not redraw the list.
    if (!isCancelled() && result) {
      BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
      if (adapter != null)
        adapter.notifyDataSetChanged();
    }
  }
}
