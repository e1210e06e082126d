/*
 * Receives a track-info result for one AudioItem and closes dialog 3. It fills the activity's
 * trackInfo fields from the item and the result, then opens dialog 2 with the scroll reset to the
 * top. Clearing trackInfoTask and gettingTrackInfoItem marks the lookup as finished.
 */
package com.CYNEREN.OUMKALTHOUM;

final class MetadataCallback2 implements TrackInfoListener3 {
    
    final Audio121148 activity;
    final AudioItem item;

    MetadataCallback2(Audio121148 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    public final void onTrackInfo(TrackInfo info) {
        activity.removeDialog(3);
        activity.trackInfoTask = null;
        activity.trackInfoTitle = item.getTitle();
        // A null result blanks artist, album and year, so values from an earlier track are not
        // shown.
        if (info != null) {
            activity.trackInfoArtist = info.getArtist();
            activity.trackInfoAlbum = info.getAlbum();
            activity.trackInfoYear = info.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // The shoutcast text is always blanked here. Title and description always come from the
        // item, whatever the result.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.gettingTrackInfoItem = null;
        activity.showDialog(2);
    }
}
