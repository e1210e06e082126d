/*
 * Opens the info dialog for a track using only the item's own title and description; artist,
 * album, year and shoutcast are blank.
 */
package com.CYNEREN.OUMKALTHOUM;

/**
 * Prepared track handler
 */
final class TrackPreparedRunnable implements Runnable {
    
    final Audio121124 activity;
    final AudioItem item;
    
    /**
     * Create prepared runnable
     */
    TrackPreparedRunnable(Audio121124 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    /**
     * Show track ready
     */
    @Override
    public final void run() {
    	 
        // The loading dialog, the info task and the pending item are all cleared before the fields
        // are filled and dialog 2 is shown.
        activity.removeDialog(3);
        Audio121124.clearInfoTask(activity);
        Audio121124.clearPendingItem(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        Audio121124.resetScrollY(activity);
        activity.trackInfoShowing = true;
        activity.showDialog(2);
    }
}
