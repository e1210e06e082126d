/*
 * Receives loaded track info for one item, closes the loading dialog, and fills the activity's
 * trackInfo fields before it opens the info dialog.
 */
package com.CYNEREN.OUMKALTHOUM;

final class TrackLoadCallback5 implements TrackInfoListener3 {
    
	final Audio121124 activity;
	final AudioItem item;
	
    /**
     * Create load callback
     */
    TrackLoadCallback5(Audio121124 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    /**
     * Show loaded info
     */
    @Override
    public final void onTrackInfo(TrackInfo info) {
        
        // The task and its dialog are finished with, so both are cleared before the fields are
        // filled.
        activity.removeDialog(3);
        Audio121124.clearInfoTask(activity);
        
        activity.trackInfoTitle = item.getTitle();
        // A null info still opens the dialog, with artist, album and year left blank.
        if (info != null) {
            activity.trackInfoArtist = info.getArtist();
            activity.trackInfoAlbum = info.getAlbum();
            activity.trackInfoYear = info.getYear();
        } else {
        	activity.trackInfoArtist = "";
        	activity.trackInfoAlbum = "";
        	activity.trackInfoYear = "";
        }
        // Shoutcast is always blank on this path.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        Audio121124.resetScrollY(activity);
        activity.trackInfoShowing = true;
        Audio121124.clearPendingItem(activity);
        // Opened only after every field is set and the pending item is cleared.
        activity.showDialog(2);
    }
}
