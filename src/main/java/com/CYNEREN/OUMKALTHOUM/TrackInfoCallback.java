/*
 * Title and description always come from the item, while artist, album and year come from the
 * TrackInfo, and the Shoutcast field is always blank. The pending item and the load task are
 * cleared before dialog 2 opens.
 */
package com.CYNEREN.OUMKALTHOUM;

/**
 * Fills the track info fields of Audio121174 from a loaded TrackInfo and opens dialog 2.
 */
final class TrackInfoCallback implements TrackInfoListener3 {
    final Audio121174 activity;
    final AudioItem item;

    TrackInfoCallback(Audio121174 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public void onTrackInfo(TrackInfo trackinfo) {
        this.activity.removeDialog(3);
        Audio121174.clearPendingItem(this.activity);
        this.activity.trackInfoTitle = this.item.getTitle();
        // A null TrackInfo still opens the dialog, with artist, album and year left blank.
        if (trackinfo != null) {
            this.activity.trackInfoArtist = trackinfo.getArtist();
            this.activity.trackInfoAlbum = trackinfo.getAlbum();
            this.activity.trackInfoYear = trackinfo.getYear();
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        Audio121174.resetScrollY(this.activity);
        // Set before showDialog, so the flag already reads true while dialog 2 is being shown.
        this.activity.showingTrackInfo = true;
        Audio121174.clearLoadTask(this.activity);
        this.activity.showDialog(2);
    }
}
