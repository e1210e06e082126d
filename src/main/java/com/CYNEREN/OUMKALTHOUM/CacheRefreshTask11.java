/*
 * Background pass over the activity's playlist that brings each item's cache entry into line with
 * external storage and the playback service, then refreshes the list on the UI thread only if
 * something changed. doInBackground reads the activity's playlist, audioCacheService and
 * audioService fields and writes only through the cache service; onPostExecute consumes the
 * Boolean it returns. The activity field has to be assigned before the task runs, since
 * doInBackground dereferences it at once.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask11
  extends AsyncTask
{
  Audio121157 activity;
  
  // Brings the cache and playback state of every playlist item in line with the services;
  // returns whether anything changed.
  @Override
  protected final Object doInBackground(Object... paramVarArgs)
  {
    boolean bool1;
    // With no playlist or no cache service there is nothing to reconcile, and the result is false.
    if ((this.activity.playlist != null) && (this.activity.audioCacheService != null))
    {
      // Storage availability is sampled once per run, not once per item.
      boolean bool2 = ExternalStorage.isReadable();
      boolean bool3 = ExternalStorage.isWritable();
      if (this.activity.audioService != null)
      {
        // The service's current item is used only when both sides hold the same playlist;
        // otherwise AudioItem.empty() is compared against every row.
        boolean bool4 = this.activity.playlist.isSameAs(this.activity.audioService.getPlaylist());
        AudioItem localAudioItem1 = bool4 ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
        int k = this.activity.playlist.size();
        bool1 = false;
        // A cancelled task stops early, and the result covers only the items visited so far.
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
              // A cached entry is cleared when storage is unreadable or its file is gone; for
              // example, with readable storage and no file for the URL, setCached(url, false) runs
              // and the result becomes true.
              if ((localCacheItem1.isCached()) && (!((bool2) && (this.activity.isCacheFilePresent(str)))))
              {
                this.activity.audioCacheService.setCached(str, false);
                bool1 = true;
              }
              CacheState localCacheState = localCacheItem1.getState();
              // On writable storage, a QUEUED entry is requested again, but only for a
              // downloadable item whose source is not local; this path never sets the result.
              if ((bool3) && (localCacheState == CacheState.QUEUED))
              {
                if ((localAudioItem2.isDownloadable()) && (!localAudioItem2.getSource().isLocal())) {
                  this.activity.audioCacheService.requestDownload(localAudioItem2.getUrl(), false, false);
                }
              }
              else if (((localCacheState == CacheState.PLAYING) || (localCacheState == CacheState.STREAMING)) && ((!bool4) || (!bool5)))
              {
                // A PLAYING or STREAMING entry is stopped unless it is the service's current item
                // in a shared playlist.
                this.activity.audioCacheService.setState(str, CacheState.STOPPED);
                bool1 = true;
              }
            }
            // The current item's state comes from the service: STREAMING or PLAYING while playing,
            // PAUSED when paused, and unchanged otherwise; each of these writes counts as a change
            // even if the state was already the same.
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
        // Without a playback service, only the cached flag is checked, by the same
        // storage-and-file rule as above.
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
    // A cancelled task or a false result leaves the list untouched.
    if ((isCancelled()) || (!bool)) {
      return;
    }
    BaseAdapter localBaseAdapter = (BaseAdapter)this.activity.getListAdapter();
    if (localBaseAdapter == null) {
      return;
    }
    // Redraws the rows so they show the updated cache states.
    localBaseAdapter.notifyDataSetChanged();
  }
}
