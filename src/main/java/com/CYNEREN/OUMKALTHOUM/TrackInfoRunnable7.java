/*
 * Shows track info for one AudioItem without any looked-up metadata. It closes dialog 3, clears
 * the pending task and item, takes title and description from the item, and blanks artist, album,
 * year and shoutcast. It then resets the scroll to the top and opens dialog 2.
 */
package com.CYNEREN.OUMKALTHOUM;

final class TrackInfoRunnable7 implements Runnable {
    
    final Audio121148 activity;
    final AudioItem item;
    
    TrackInfoRunnable7(Audio121148 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    public final void run() {
        activity.removeDialog(3);
        activity.trackInfoTask = null;
        activity.gettingTrackInfoItem = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
