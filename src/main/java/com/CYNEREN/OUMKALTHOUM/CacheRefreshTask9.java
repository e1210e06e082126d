/*
 * Reconciles the cache service's per-URL flags and states with the activity's playlist on a
 * background thread, then redraws the list if anything changed. doInBackground walks the playlist
 * items and clears cached flags that no longer qualify. When auto-cache is on, it starts downloads
 * for queued cacheable items. It also marks the item the player service is on as STREAMING,
 * PLAYING or PAUSED. The Boolean result records whether any flag or state was set, and
 * onPostExecute uses it to refresh the list adapter unless the task was cancelled.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask9 extends AsyncTask
{
    /**
     * Activity whose playlist, cache service, player service and list adapter the task reads and
     * updates. It is used without a null check, so it must be assigned before the task executes.
     */
    Audio121142 activity;

    @Override
    protected final Object doInBackground(Object[] pars)
    {
        boolean ret = false;
        // Needs both a playlist and a cache service. Otherwise no entry is touched and the result
        // is false.
        if (activity.playlist != null && activity.audioCacheService != null)
        {
            boolean cache = PlaybackSettings.isCacheEnabled();
            boolean streamOnly = PlaybackSettings.isAutoCacheEnabled();
            if (activity.audioService != null)
            {
                // match says whether the player service holds this same playlist. When it does
                // not, curr is AudioItem.empty() instead of the service's current item.
                boolean match = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                AudioItem curr = match ? activity.audioService.getCurrentItem() : AudioItem.empty();
                int count = activity.playlist.size();
                // Checking isCancelled on each pass lets cancel stop the walk partway through.
                // Entries already changed stay changed.
                for (int i = 0; i < count && ! isCancelled(); ++i)
                {
                    AudioItem item = activity.playlist.getItem(i);
                    if (item != null)
                    {
                        String url = item.getUri();
                        boolean sameItem = item.isSameAs(curr);
                        if (activity.audioCacheService.hasItem(url))
                        {
                            CacheItem tmp = activity.audioCacheService.getItem(url);
                            // A cached entry loses its flag unless caching is on and isCached
                            // accepts its url.
                            if (tmp.isCached() && ! (cache && activity.isCached(url)))
                            {
                                activity.audioCacheService.setCached(url, false);
                                ret = true;
                            }
                            CacheState st = tmp.getState();
                            // With auto-cache on, a QUEUED entry starts a download only if its
                            // item is cacheable and not yet cached. Starting a download does not
                            // set ret.
                            if (streamOnly && st == CacheState.QUEUED)
                            {
                                if (item.isCacheable() && ! activity.audioCacheService.isCached(item.getUri()))
                                    activity.audioCacheService.startDownload(item.getUri(), false, false);
                            }
                            else if (st == CacheState.PLAYING || st == CacheState.STREAMING)
                            {
                                // A PLAYING or STREAMING mark is reset to STOPPED when the service
                                // is on another playlist or another item. The service's current
                                // item keeps its mark here and is set again just below.
                                if (! match || ! sameItem)
                                {
                                    activity.audioCacheService.setStatus(url, CacheState.STOPPED);
                                    ret = true;
                                }
                            }
                        }
                        // Runs whether or not the cache holds an entry for this url. Example: if
                        // the service is streaming item 3 of the same playlist, item 3 gets
                        // STREAMING; a paused service gives PAUSED; a stopped service leaves the
                        // state unchanged.
                        if (match && sameItem)
                        {
                            if (activity.audioService.isPlaying())
                            {
                                if (activity.audioService.isStreaming())
                                {
                                    activity.audioCacheService.setStatus(url, CacheState.STREAMING);
                                    ret = true;
                                }
                                else
                                {
                                    activity.audioCacheService.setStatus(url, CacheState.PLAYING);
                                    ret = true;
                                }
                            }
                            else if (activity.audioService.isPaused())
                            {
                                activity.audioCacheService.setStatus(url, CacheState.PAUSED);
                                ret = true;
                            }
                        }
                    }
                }
            }
            else
            {
                // Without a player service, only the cached-flag check runs and playback states
                // stay as they are.
                int count = activity.playlist.size();
                for (int i = 0; i < count && ! isCancelled(); ++i)
                {
                    AudioItem item = activity.playlist.getItem(i);
                    if (item != null)
                    {
                        String url = item.getUri();
                        if (activity.audioCacheService.hasItem(url))
                        {
                            CacheItem tmp = activity.audioCacheService.getItem(url);
                            if (tmp.isCached() && ! (cache && activity.isCached(url)))
                            {
                                activity.audioCacheService.setCached(url, false);
                                ret = true;
                            }
                        }
                    }
                }
            }
        }
        else if (activity.playlist != null)
        {
            AudioCacheService service = activity.audioCacheService;
        }
        // True when at least one setCached or setStatus call was made during the walk.
        return new Boolean(ret);
    }

    @Override
    protected final void onCancelled() { }

    @Override
    protected final void onPostExecute(Object result)
    {
        Boolean b = (Boolean) result;
        // Skips the redraw after a cancel or when nothing changed. The list adapter is cast to
        // BaseAdapter because notifyDataSetChanged is declared there.
        if (! isCancelled() && b)
        {
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
}
