/*
 * Runs on a background thread to reconcile each playlist entry's record in the cache service with
 * the caching settings and the player. It clears cached flags that caching no longer allows,
 * re-enqueues queued downloads when auto-caching is on, and marks stale playing or streaming
 * entries stopped. The current item is marked playing, streaming or paused. doInBackground returns
 * whether anything changed, and onPostExecute then refreshes the list adapter on the UI thread
 * unless the task was cancelled.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache state of each playlist entry in line with the player state.
final class CacheSyncTask11 extends AsyncTask {
  /**
   * The caller must set this before execute; every step dereferences it without a null check.
   */
  Audio121128 activity;

  @Override
  protected final Object doInBackground(Object[] arrayOfObject)
  {
    boolean changed = false;
    // Without both a playlist and a cache service, no record is touched and the result is false.
    if ((activity.playlist != null) && (activity.cacheService != null))
    {
      boolean bool = PlaybackSettings.isCacheEnabled();
      boolean bool3 = PlaybackSettings.isAutoCacheEnabled();
      if (activity.audioService != null) {
        // flag2 is true when the service holds this activity's playlist; the state updates below
        // need it, so entries can only count as current for this playlist.
        boolean flag2 = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
        AudioItem audioItem;
        if (flag2)
          audioItem = activity.audioService.getCurrentItem();
        else
          audioItem = AudioItem.empty();
        int k = activity.playlist.size();
        // isCancelled is checked before each entry, so a cancel stops the loop and the changes
        // made so far are still reported.
        for (int j = 0; (j < k) && (!isCancelled()); j++) {
          AudioItem audioItem2 = activity.playlist.get(j);
          if (audioItem2 != null)
          {
            String audioId = audioItem2.getUrl();
            boolean flag3 = audioItem2.isSameAs(audioItem);
            if (activity.cacheService.contains(audioId))
            {
              CacheItem cacheItem = activity.cacheService.get(audioId);
              // The cached flag is cleared when caching is disabled or when isUrlTrusted rejects
              // the URL; with caching on and the URL accepted, it stays set.
              if ((cacheItem.isCached()) && ((!bool) || (!activity.isUrlTrusted(audioId)))) {
                activity.cacheService.setCached(audioId, false);
                changed = true;
              }
              CacheState cacheState = cacheItem.getState();
              // With auto-caching on, a QUEUED entry is passed to enqueue again if it is cacheable
              // and its source is not local; the STOPPED check below is then skipped for that
              // entry.
              if ((bool3) && (cacheState == CacheState.QUEUED))
              {
                if ((audioItem2.isCacheable()) && (!audioItem2.getSource().isLocal())) {
                  activity.cacheService.enqueue(audioItem2.getUrl(), false, false);
                }
              }
              else if (((cacheState == CacheState.PLAYING) || (cacheState == CacheState.STREAMING)) && ((!flag2) || (!flag3))) {
                // A PLAYING or STREAMING record that is not this playlist's current item is reset
                // to STOPPED.
                activity.cacheService.setState(audioId, CacheState.STOPPED);
                changed = true;
              }

            }

            // The current item takes STREAMING or PLAYING while the service plays and PAUSED while
            // it is paused; in any other service state it is left unchanged.
            if ((flag2) && (flag3))
            {
              if (activity.audioService.isPlaying())
              {
                if (activity.audioService.isStreaming())
                {
                  activity.cacheService.setState(audioId, CacheState.STREAMING);
                  changed = true;
                }
                else
                {
                  activity.cacheService.setState(audioId, CacheState.PLAYING);
                  changed = true;
                }
              }
              else if (activity.audioService.isPaused())
              {
                activity.cacheService.setState(audioId, CacheState.PAUSED);
                changed = true;
              }
            }
          }
        }
      } else {
        // With no audio service, only the cached-flag rule applies and play states are left as
        // they are.
        int k = activity.playlist.size();
        for (int j = 0; (j < k) && (!isCancelled()); j++) {
          AudioItem localAudioItem = activity.playlist.get(j);
          if (localAudioItem != null)
          {
            String str = localAudioItem.getUrl();
            if ((activity.cacheService.contains(str)) && (activity.cacheService.get(str).isCached()) && ((!bool) || (!activity.isUrlTrusted(str)))) {
              activity.cacheService.setCached(str, false);
              changed = true;
            }
          }
        }
      }
    }
    else if (activity.playlist != null) {
      AudioCacheService audioCacheService = activity.cacheService;
    }
    return new Boolean(changed);
  }

  @Override
  protected final void onCancelled()
  {
  }

  @Override
  protected final void onPostExecute(Object paramObject)
  {
    Boolean localBoolean = (Boolean)paramObject;
    // The adapter is redrawn only after an uncancelled run that changed something, and only if an
    // adapter is set.
    if ((!isCancelled()) && (localBoolean.booleanValue()) && (activity.getListAdapter() != null))
      ((BaseAdapter)activity.getListAdapter()).notifyDataSetChanged();
  }
}
