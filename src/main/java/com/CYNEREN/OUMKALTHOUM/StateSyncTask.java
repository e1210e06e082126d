/*
 * Matches each playlist entry's cache record to the caching settings and the player state on a
 * background thread. It returns whether any record changed, so that onPostExecute can redraw the
 * list. It follows the same rules as CacheSyncTask11, using getItem, getUri, hasItem,
 * startDownload, setStatus and isAsset. It checks isCancelled between entries and again before
 * redrawing.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache state of each playlist entry in line with the player state.
final class StateSyncTask extends AsyncTask
{
  /**
   * The caller must set this before execute; it is read without a null check.
   */
  Audio121130 activity;

  @Override
  protected final void onCancelled()
  {
  }

  @Override
  protected final Object doInBackground(Object[] params)
  {
    boolean needsUpdateFlag = false;

    if ((activity.playlist != null) && (activity.cacheService != null))
    {
      // Despite its name, changed holds whether caching is enabled, and flagPriority holds the
      // auto-cache setting.
      boolean changed = PlaybackSettings.isCacheEnabled();
      boolean flagPriority = PlaybackSettings.isAutoCacheEnabled();

      if (activity.audioService != null)
      {
        // flag2 is true when the service holds this playlist; only then can an entry count as the
        // current item.
        boolean flag2 = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
        AudioItem audioItem = null;
        if (flag2)
          audioItem = activity.audioService.getCurrentItem();
        else {
          audioItem = AudioItem.empty();
        }
        int j = activity.playlist.size();
        // isCancelled is checked before each entry, so a cancel stops the loop and the changes
        // made so far are still returned.
        for (int index = 0; (index < j) && (!isCancelled()); index++) {
          AudioItem audioItem2 = activity.playlist.getItem(index);
          if (audioItem2 != null)
          {
            String url = audioItem2.getUri();
            boolean flagIsPlaying = audioItem2.isSameAs(audioItem);
            if (activity.cacheService.hasItem(url)) {
              CacheItem cacheItem = activity.cacheService.getItem(url);
              // Either condition alone clears the flag: caching off, or the URL failing
              // isCached.
              boolean flagIsExpired = (cacheItem.isCached()) && ((!changed) || (!activity.isCached(url)));
              if (flagIsExpired) {
                activity.cacheService.setCached(url, false);
                needsUpdateFlag = true;
              }

              CacheState state = cacheItem.getState();
              // With auto-caching on, a QUEUED entry that is cacheable and not an asset is passed
              // to startDownload again; the STOPPED check below is then skipped for it.
              if ((flagPriority) && (state == CacheState.QUEUED)) {
                if ((audioItem2.isCacheable()) && (!audioItem2.isAsset())) {
                  activity.cacheService.startDownload(audioItem2.getUri(),false, false);
                }
              }
              else if (((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) && ((!flag2) || (!flagIsPlaying))) {
                // A PLAYING or STREAMING record that is not this playlist's current item is reset
                // to STOPPED.
                activity.cacheService.setStatus(url, CacheState.STOPPED);
                needsUpdateFlag = true;
              }
            }

            // The current item takes STREAMING or PLAYING while the service plays and PAUSED while
            // it is paused; in any other service state it is left alone.
            if ((flag2) && (flagIsPlaying)) {
              if (activity.audioService.isPlaying()) {
                if (activity.audioService.isStreaming()) {
                  activity.cacheService.setStatus(url, CacheState.STREAMING);
                  needsUpdateFlag = true;
                } else {
                  activity.cacheService.setStatus(url, CacheState.PLAYING);
                  needsUpdateFlag = true;
                }
              } else if (activity.audioService.isPaused()) {
                activity.cacheService.setStatus(url,CacheState.PAUSED);
                needsUpdateFlag = true;
              }
            }
          }
        }
      } else {
        // With no audio service, only cached flags are checked and play states stay unchanged.
        int j = activity.playlist.size();
        for (int index = 0; (index < j) && (!isCancelled()); index++) {
          AudioItem audioItem2 = activity.playlist.getItem(index);
          if (audioItem2 != null)
          {
            String url = audioItem2.getUri();
            if ((activity.cacheService.hasItem(url)) && (activity.cacheService.getItem(url).isCached())) {
              // The flag is kept only when caching is on and isCached accepts the URL; for
              // example, with caching off every cached record in the playlist is cleared.
              boolean flagIsExpired = (changed) && (activity.isCached(url));
              if (!flagIsExpired) {
                activity.cacheService.setCached(url,false);
                needsUpdateFlag = true;
              }
            }
          }
        }

        return new Boolean(needsUpdateFlag);
      }

      return new Boolean(needsUpdateFlag);
    }

    if (activity.playlist != null) {
      AudioCacheService cacheService = activity.cacheService;
    }

    return new Boolean(needsUpdateFlag);
  }

  @Override
  protected final void onPostExecute(Object result)
  {
    Boolean bool = (Boolean)result;
    // The adapter is told to redraw only after an uncancelled run that changed something.
    if ((!isCancelled()) && (bool.booleanValue()) && (activity.getListAdapter() != null))
    {
      ((BaseAdapter)activity.getListAdapter()).notifyDataSetChanged();
    }
  }
}
