/*
 * Shows the info dialog for a track after its stream metadata arrives, then starts a cache
 * download for the track's URL. It touches dialogs, so it must run on the UI thread.
 */
package com.CYNEREN.OUMKALTHOUM;

final class ServicePrepareTrackRunnable implements Runnable {
    
    final Audio121125 activity;
    final AudioItem item;
    final StreamMetadata callback;
    
    /**
     * Create track info runnable
     */
    ServicePrepareTrackRunnable(Audio121125 activity, AudioItem item, StreamMetadata callback) {
        this.activity = activity;
        this.item = item;
        this.callback = callback;
    }
    
    /**
     * Show loaded track info
     */
    @Override
    public final void run() {
        
        // The loading dialog is removed and the track details posted before dialog 2 opens; the
        // download starts last.
        activity.removeDialog(3);
        Audio121125.postTrackInfo(activity, item, callback);
    	Audio121125.updateTrackDisplay(activity);
    	activity.trackInfoShowing = true;
    	activity.showDialog(2);
        Audio121125.startCacheDownload(activity, item.getUrl());
    }
}
