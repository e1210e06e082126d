/*
 * Shows the info dialog for a track once its stream metadata has arrived. It touches dialogs, so
 * it must run on the activity's UI thread.
 */
package com.CYNEREN.OUMKALTHOUM;

final class ActivityPrepareTrackRunnable implements Runnable {
    
    final Audio121124 activity;
    final AudioItem item;
    final StreamMetadata callback;
    
    /**
     * Create track info runnable
     */
    ActivityPrepareTrackRunnable(Audio121124 activity, AudioItem item, StreamMetadata callback) {
        
        this.activity = activity;
        this.item = item;
        this.callback = callback;
    }
    
    /**
     * Show loaded track info
     */
    @Override
    public final void run() {
        
        // The loading dialog is removed and the metadata applied before dialog 2 opens, so the
        // dialog opens with the new details and the scroll position reset.
        activity.removeDialog(3);
        Audio121124.applyTrackMetadata(activity, item, callback);
    	Audio121124.resetScrollY(activity);
    	activity.trackInfoShowing = true;
    	activity.showDialog(2);
        Audio121124.isCached(activity, item.getUri());
    }
}
