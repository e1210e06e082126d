/*
 * Reconciles each playlist item's cache entry with external storage and the playback service on a
 * worker thread, and refreshes the list adapter only when at least one entry changed.
 * doInBackground reads the activity's playlist, audioCacheService and audioService and writes
 * through the cache service, while onPostExecute acts on its Boolean result. The activity field
 * must be assigned before execution, because doInBackground uses it straight away.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask15
  extends AsyncTask
{
  Audio121156 activity;
  
  // Brings the cache and playback state of every playlist item in line with the services;
  // returns whether anything changed.
  @Override
  protected final Object doInBackground(Object... paramVarArgs)
  {
    boolean bool1;
    // A missing playlist or cache service ends the pass with false and no changes.
    if ((this.activity.playlist != null) && (this.activity.audioCacheService != null))
    {
      // Readability and writability are checked once for the whole pass.
      boolean bool2 = ExternalStorage.isReadable();
      boolean bool3 = ExternalStorage.isWritable();
      if (this.activity.audioService != null)
      {
        // Items are matched against the service's current item only when the service plays this
        // same playlist; otherwise they are compared with AudioItem.empty().
        boolean bool4 = this.activity.playlist.isSameAs(this.activity.audioService.getPlaylist());
        AudioItem localAudioItem1 = bool4 ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
        int k = this.activity.playlist.size();
        bool1 = false;
        // Cancellation ends the loop at once, leaving later items unvisited.
        for (int m = 0; (m < k) && (!isCancelled()); m++)
        {
          AudioItem localAudioItem2 = this.activity.playlist.get(m);
          if (localAudioItem2 != null)
          {
            String str = localAudioItem2.getUrl();
            boolean bool5 = localAudioItem2.matches(localAudioItem1);
            if (this.activity.audioCacheService.contains(str))
            {
              CacheItem localCacheItem1 = this.activity.audioCacheService.get(str);
              // The cached flag is dropped when storage can't be read or the item's file no longer
              // exists; for example, readable storage with a missing file gives setCached(url,
              // false) and a true result.
              if ((localCacheItem1.isCached()) && (!((bool2) && (this.activity.isCacheFilePresent(str)))))
              {
                this.activity.audioCacheService.setCached(str, false);
                bool1 = true;
              }
              CacheState localCacheState = localCacheItem1.getState();
              // A QUEUED entry on writable storage is resubmitted for download only if the item is
              // downloadable and not local, and this does not count as a change.
              if ((bool3) && (localCacheState == CacheState.QUEUED))
              {
                if ((localAudioItem2.isDownloadable()) && (!localAudioItem2.getSource().isLocal())) {
                  this.activity.audioCacheService.requestDownload(localAudioItem2.getUrl(), false, false);
                }
              }
              else if (((localCacheState == CacheState.PLAYING) || (localCacheState == CacheState.STREAMING)) && ((!bool4) || (!bool5)))
              {
                // Entries still marked PLAYING or STREAMING are set to STOPPED unless they are the
                // service's current item in the same playlist.
                this.activity.audioCacheService.setState(str, CacheState.STOPPED);
                bool1 = true;
              }
            }
            // The matching item takes the service's state: STREAMING or PLAYING while playing,
            // PAUSED when paused, and no write otherwise; any write marks a change even when the
            // value is the same.
            if ((bool4) && (bool5))
            {
              if (this.activity.audioService.isPlaying())
              {
                if (this.activity.audioService.isStreaming())
                {
                  this.activity.audioCacheService.setState(str, CacheState.STREAMING);
                  bool1 = true;
                }
                else
                {
                  this.activity.audioCacheService.setState(str, CacheState.PLAYING);
                  bool1 = true;
                }
              }
              else if (this.activity.audioService.isPaused())
              {
                this.activity.audioCacheService.setState(str, CacheState.PAUSED);
                bool1 = true;
              }
            }
          }
        }
      }
      else
      {
        // With no playback service bound, only stale cached flags are cleared, by the same rule.
        int j = this.activity.playlist.size();
        bool1 = false;
        for (int i1 = 0; (i1 < j) && (!isCancelled()); i1++)
        {
          AudioItem localAudioItem3 = this.activity.playlist.get(i1);
          if (localAudioItem3 != null)
          {
            String str = localAudioItem3.getUrl();
            if ((this.activity.audioCacheService.contains(str)) && (this.activity.audioCacheService.get(str).isCached()) && (!((bool2) && (this.activity.isCacheFilePresent(str)))))
            {
              this.activity.audioCacheService.setCached(str, false);
              bool1 = true;
            }
          }
        }
      }
    }
    else
    {
      if (this.activity.playlist != null) {
        AudioCacheService localAudioCacheService = this.activity.audioCacheService;
      }
      bool1 = false;
    }
    return new Boolean(bool1);
  }
  
  @Override
  protected final void onCancelled() {}
  
  @Override
  protected final void onPostExecute(Object paramObject)
  {
    Boolean bool = (Boolean)paramObject;
    // Nothing is refreshed after cancellation or when nothing changed.
    if ((isCancelled()) || (!bool)) {
      return;
    }
    BaseAdapter localBaseAdapter = (BaseAdapter)this.activity.getListAdapter();
    if (localBaseAdapter == null) {
      return;
    }
    // Makes the list redraw with the new cache states.
    localBaseAdapter.notifyDataSetChanged();
  }
}
