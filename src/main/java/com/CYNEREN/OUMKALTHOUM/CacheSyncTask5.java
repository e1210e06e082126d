/*
 * Runs in the background to bring each playlist entry's cache record in line with the caching
 * settings, the presence of the cached file and the player's state. doInBackground returns a
 * Boolean that becomes true once any setCached or setStatus call is made. onPostExecute uses that
 * Boolean to decide whether to refresh the list adapter. The caller must set the audio field
 * before calling execute.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache entries' states in line with the playlist and the player.
final class CacheSyncTask5 extends AsyncTask
{
    Audio121184 audio;
    
    protected final Object doInBackground(Object... aobj)
    {
        boolean flag;
        // With no playlist or no cache service there is nothing to sync, and the result is false.
        if (audio.playlist == null || audio.cacheService == null)
        {
            if (audio.playlist != null)
            {
                AudioCacheService service = audio.cacheService;
            }
            flag = false;
        } else
        {
            // Both settings are read once per run, so a change made during the loop takes effect
            // on the next run.
            boolean flag1 = CacheSettings.isCachingEnabled();
            boolean flag2 = CacheSettings.isAutoDownloadEnabled();
            if (audio.audioService != null)
            {
                // flag3 is true when the service is playing this same playlist; otherwise the
                // comparison item is empty, so no entry counts as the current track.
                boolean flag3 = audio.playlist.matches(audio.audioService.getPlaylist());
                AudioItem audioitem;
                if (flag3)
                    audioitem = audio.audioService.getCurrentItem();
                else
                	audioitem = AudioItem.empty();
                int i = 0;
                int j = audio.playlist.size();
                flag = false;
                // The loop stops as soon as the task is cancelled, and the result then covers only
                // the entries already visited.
                for (; i < j && !isCancelled(); i++)
                {
                    AudioItem audioitem1 = audio.playlist.get(i);
                    if (audioitem1 == null)
                        continue;
                    String s = audioitem1.getUrl();
                    boolean flag5 = audioitem1.isSameTrack(audioitem);
                    if (audio.cacheService.contains(s))
                    {
                        CacheItem cacheitem = audio.cacheService.get(s);
                        // A cached mark is dropped when caching is off or when the cached file is
                        // no longer available; for example, with caching on and the file deleted,
                        // the mark is cleared.
                        if (cacheitem.isCached() && (!flag1 || !audio.isCachedFileAvailable(s)))
                        {
                            audio.cacheService.setCached(s, false);
                            flag = true;
                        }
                        CacheState k = cacheitem.getState();
                        // With auto-download on, a QUEUED entry starts downloading only if it is
                        // downloadable and its download is not complete. Otherwise a PLAYING or
                        // STREAMING entry is set to STOPPED unless it is the current track of the
                        // matching playlist.
                        if (flag2 && k == CacheState.QUEUED)
                        {
                            if (audioitem1.isDownloadable() && !audioitem1.getDownload().isComplete())
                                audio.cacheService.startDownload(audioitem1.getUrl(), false, false);
                        } else
                        if (k == CacheState.PLAYING || k == CacheState.STREAMING)
                            if (!flag3 || !flag5)
                            {
                                audio.cacheService.setStatus(s, CacheState.STOPPED);
                                flag = true;
                            }
                    }
                    // The current track takes its status from the service: STREAMING or PLAYING
                    // while playing, PAUSED while paused, and unchanged otherwise. For example,
                    // with three entries and the service streaming the second, the second becomes
                    // STREAMING, a first or third entry left at PLAYING becomes STOPPED, and the
                    // result is true.
                    if (flag3 && flag5)
                    {
                        if (audio.audioService.isPlaying())
                        {
                            if (audio.audioService.isStreaming())
                            {
                                audio.cacheService.setStatus(s, CacheState.STREAMING);
                                flag = true;
                            } else
                            {
                                audio.cacheService.setStatus(s, CacheState.PLAYING);
                                flag = true;
                            }
                        } else
                        if (audio.audioService.isPaused())
                        {
                            audio.cacheService.setStatus(s, CacheState.PAUSED);
                            flag = true;
                        }
                    }
                }

            } else
            {
                // With no player service only stale cached marks are cleared, and no entry's
                // status is changed.
                int l = 0;
                int i1 = audio.playlist.size();
                flag = false;
                for (; l < i1 && !isCancelled(); l++)
                {
                    AudioItem audioitem2 = audio.playlist.get(l);
                    if (audioitem2 == null)
                        continue;
                    String s1 = audioitem2.getUrl();
                    if (audio.cacheService.contains(s1) && audio.cacheService.get(s1).isCached() && (!flag1 || !audio.isCachedFileAvailable(s1)))
                    {
                        audio.cacheService.setCached(s1, false);
                        flag = true;
                    }
                }

            }
        }
        return new Boolean(flag);
    }

    protected final void onCancelled()
    {
    }

    /**
     * This runs on the UI thread after the background work, and a true result leads to a list
     * refresh only if the task was not cancelled.
     */
    protected final void onPostExecute(Object obj)
    {
        Boolean boolean1 = (Boolean)obj;
        if (!isCancelled() && boolean1.booleanValue())
        {
            BaseAdapter baseadapter = (BaseAdapter)audio.getListAdapter();
            if (baseadapter != null)
                baseadapter.notifyDataSetChanged();
        }
    }
}
