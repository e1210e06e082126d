/*
 * Runs in the background to bring the cache service's records for the activity's playlist into
 * line with current settings and playback. doInBackground reads the activity's playlist,
 * audioCacheService and audioService fields and returns a Boolean telling whether anything
 * changed. onPostExecute takes that Boolean and, if it is true, refreshes the list adapter. With
 * no audio service bound, only stale cached flags are cleared. With one bound, download queueing
 * and play states are also updated.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask17 extends AsyncTask
{

    // Updates the cache entries of the playlist; the result tells whether any entry changed.
    @Override
    protected final Object doInBackground(Object aobj[])
    {
        boolean changed;
        // Without a playlist or a cache service, no entry is checked and the result is false.
        if (audio.playlist != null && audio.audioCacheService != null)
        {
            boolean cacheEnabled = PlaybackSettings.isCacheEnabled();
            boolean autoDownload = PlaybackSettings.isAutoCacheEnabled();
            if (audio.audioService != null)
            {
                // When the activity's playlist is not the service's playlist, each entry is
                // compared with AudioItem.empty() rather than with the service's current item.
                boolean isCurrentPlaylist = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
                AudioItem currentItem = isCurrentPlaylist ? audio.audioService.getCurrentItem() : AudioItem.empty();
                int count = audio.playlist.size();
                changed = false;
                // isCancelled is checked on every pass, so a cancel stops the loop between
                // entries. Changes already made stay made.
                for (int j = 0; j < count && !isCancelled(); j++)
                {
                    AudioItem audioitem = audio.playlist.getItem(j);
                    if (audioitem != null)
                    {
                        String key = audioitem.getUri();
                        boolean isCurrentItem = audioitem.isSameAs(currentItem);
                        if (audio.audioCacheService.hasItem(key))
                        {
                            CacheItem cacheitem = audio.audioCacheService.getItem(key);
                            // A cached flag stays only while caching is enabled and isCacheFileReady
                            // accepts the key; otherwise it is cleared.
                            if (cacheitem.isCached() && !(cacheEnabled && audio.isCacheFileReady(key)))
                            {
                                audio.audioCacheService.setCached(key, false);
                                changed = true;
                            }
                            CacheState cachestate = cacheitem.getState();
                            // With auto caching on, a QUEUED entry starts a download only if it is
                            // cacheable and not an asset; other QUEUED entries are left as they
                            // are. In every other case, a PLAYING or STREAMING entry that is not
                            // the current item of the current playlist is set to STOPPED.
                            if (autoDownload && cachestate == CacheState.QUEUED)
                            {
                                if (audioitem.isCacheable() && !audioitem.isAsset())
                                {
                                    audio.audioCacheService.startDownload(audioitem.getUri(), false, false);
                                }
                            } else
                            if ((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrentItem))
                            {
                                audio.audioCacheService.setStatus(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current item's state is set from the service even when hasItem was
                        // false: STREAMING or PLAYING while playing, PAUSED when paused, and
                        // nothing when stopped. Each such call counts as a change, so a playing
                        // current item makes every run report true.
                        if (isCurrentPlaylist && isCurrentItem)
                        {
                            if (audio.audioService.isPlaying())
                            {
                                if (audio.audioService.isStreaming())
                                {
                                    audio.audioCacheService.setStatus(key, CacheState.STREAMING);
                                    changed = true;
                                } else
                                {
                                    audio.audioCacheService.setStatus(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else
                            if (audio.audioService.isPaused())
                            {
                                audio.audioCacheService.setStatus(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else
            {
                // With no audio service bound, only the cached-flag check is made, and play states
                // are left untouched.
                int count = audio.playlist.size();
                changed = false;
                for (int j = 0; j < count && !isCancelled(); j++)
                {
                    AudioItem audioitem = audio.playlist.getItem(j);
                    if (audioitem != null)
                    {
                        String key = audioitem.getUri();
                        if (audio.audioCacheService.hasItem(key) && audio.audioCacheService.getItem(key).isCached() && !(cacheEnabled && audio.isCacheFileReady(key)))
                        {
                            audio.audioCacheService.setCached(key, false);
                            changed = true;
                        }
                    }
                }
            }
        } else
        {
            if (audio.playlist != null)
            {
                AudioCacheService audiocacheservice = audio.audioCacheService;
            }
            changed = false;
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        Boolean result = (Boolean)obj;
        // Nothing is refreshed after cancellation or when no entry changed.
        if (!isCancelled() && result.booleanValue())
        {
            BaseAdapter listAdapter = (BaseAdapter)audio.getListAdapter();
            // A null adapter is skipped.
            if (listAdapter != null)
            {
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    Audio121164 audio;
}
