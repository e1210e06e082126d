/*
 * Brings the cache service's records for each URL in the Audio121148 playlist in line with the
 * cache settings and the player's live state, working on a background thread. It then asks the
 * list adapter to redraw on the UI thread when something changed. activity must be assigned before
 * execute. doInBackground walks the playlist once and returns a Boolean, which onPostExecute uses
 * to decide on notifyDataSetChanged.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Updates the cache state of each playlist item and reports whether the list needs a redraw.
final class CacheStatusTaskTwo extends AsyncTask {

    /**
     * Not set by a constructor; if it is null, doInBackground throws on its first line.
     */
    Audio121148 activity;

    @Override
    protected Object doInBackground(Object[] parms) {
        // Result flag: any setCached or setStatus call below sets it, so one change anywhere in
        // the list leads to a single redraw.
        boolean refreshNeeded = false;
        // Without a playlist or cache service nothing is touched and the task returns false.
        if (((activity.playlist != null) && (activity.audioCacheService != null))) {
            // With caching on, a cached flag is kept only while activity.isCached(url) is true;
            // with caching off, every cached flag is cleared. doQueued enables downloads for
            // entries still QUEUED.
            boolean doStale = PlaybackSettings.isCacheEnabled();
            boolean doQueued = PlaybackSettings.isAutoCacheEnabled();
            if (activity.audioService != null) {
                // current is the service's item only when the service plays this same playlist;
                // otherwise AudioItem.empty() is used for the isSameAs test.
                boolean playlistPlaying = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                AudioItem current = playlistPlaying ? activity.audioService.getCurrentItem() : AudioItem.empty();
                int maxItem = activity.playlist.size();
                // isCancelled is tested before each item, so a cancelled task stops between items
                // and returns what it found so far.
                for (int x = 0; ((x < maxItem) && (!isCancelled())); x++) {
                    AudioItem item = activity.playlist.getItem(x);
                    if (item != null) {
                        String url = item.getUri();
                        boolean currentTrack = item.isSameAs(current);
                        if (activity.audioCacheService.hasItem(url)) {
                            CacheItem citem = activity.audioCacheService.getItem(url);
                            // The cached check runs before the state is read, for every row that
                            // has a record.
                            if (citem.isCached()) {
                                if (doStale) {
                                    if (!activity.isCached(url)) {
                                        activity.audioCacheService.setCached(url, false);
                                        refreshNeeded = true;
                                    }
                                } else {
                                    activity.audioCacheService.setCached(url, false);
                                    refreshNeeded = true;
                                }
                            }
                            CacheState state = citem.getState();
                            // Only cacheable, non-asset QUEUED items start a download, with both
                            // flags false. Any PLAYING or STREAMING mark that is not the current
                            // track of the playing playlist is reset to STOPPED.
                            if ((doQueued) && (state == CacheState.QUEUED)) {
                                if (item.isCacheable()) {
                                    if (!(item.isAsset())) {
                                        activity.audioCacheService.startDownload(item.getUri(), false, false);
                                    }
                                }
                            } else if (((state == CacheState.PLAYING) || 
                                    (state == CacheState.STREAMING))){
                                if ((!playlistPlaying) || (!currentTrack)) {
                                    activity.audioCacheService.setStatus(url, CacheState.STOPPED);
                                    refreshNeeded = true;
                                }
                            }
                        }
                        // Example: take three items, with item 1 current and the player streaming.
                        // Item 1 becomes STREAMING and refreshNeeded turns true, while an item 2
                        // still marked PLAYING was already set to STOPPED. Because of this branch,
                        // every run during playback requests a redraw.
                        if (playlistPlaying && currentTrack) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.audioCacheService.setStatus(url, CacheState.STREAMING);
                                    refreshNeeded = true;
                                } else {
                                    activity.audioCacheService.setStatus(url, CacheState.PLAYING);
                                    refreshNeeded = true;
                                }
                            } else if (activity.audioService.isPaused()) {
                                activity.audioCacheService.setStatus(url, CacheState.PAUSED);
                                refreshNeeded = true;
                            }
                        }
                        
                    }
                }
            } else {
                // With no audio service, only stale cached flags are handled, and play states stay
                // as recorded.
                int maxItem = activity.playlist.size();
                for (int x = 0; ((x < maxItem) && (!isCancelled())); x++) {
                    AudioItem item = activity.playlist.getItem(x);
                    if (item != null) {
                        String url = item.getUri();
                        if (activity.audioCacheService.hasItem(url)) {
                            CacheItem citem = activity.audioCacheService.getItem(url);
                            if (citem.isCached()) {
                                if (doStale) {
                                    if (!activity.isCached(url)) {
                                        activity.audioCacheService.setCached(url, false);
                                        refreshNeeded = true;
                                    }
                                } else {
                                    activity.audioCacheService.setCached(url, false);
                                    refreshNeeded = true;
                                }
                            }                       
                        }
                    }
                }
            }           
        }
        // The boxed flag is the value onPostExecute receives.
        return new Boolean(refreshNeeded);
    }
    
    @Override
    protected void onCancelled () {
    }
    
    @Override
    protected void onPostExecute(Object result) {
        Boolean r = (Boolean) result;
        // A cancelled task or a false result leaves the list as it is.
        if (isCancelled()) {
        } else if (r) {
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
