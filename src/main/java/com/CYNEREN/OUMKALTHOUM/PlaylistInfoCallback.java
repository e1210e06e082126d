/*
 * Handles a finished track-info fetch for one item: closes dialog 3, clears the pending item and
 * task, fills the owner's trackInfo fields and opens dialog 2. A null info blanks artist, album
 * and year, so nothing from an earlier item is shown.
 */
package com.CYNEREN.OUMKALTHOUM;

final class PlaylistInfoCallback implements TrackInfoListener3 {
    final Audio121172 activity;

    final AudioItem item;

    PlaylistInfoCallback(Audio121172 owner, AudioItem audioItem) {
        activity = owner;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        activity.removeDialog(3);
        activity.pendingTrackInfoItem = null;
        activity.trackInfoTitle = item.getTitle();
        if (info != null) {
            activity.trackInfoArtist = info.getArtist();
            activity.trackInfoAlbum = info.getAlbum();
            activity.trackInfoYear = info.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // Always blanked here, whether or not info arrived.
        activity.trackInfoShoutcast = "";
        // Title and description always come from the item, never from info.
        activity.trackInfoDescription = item.getDescription();
        // Reset so dialog 2 opens scrolled to the top.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.trackInfoTask = null;
        activity.showDialog(2);
    }
}
