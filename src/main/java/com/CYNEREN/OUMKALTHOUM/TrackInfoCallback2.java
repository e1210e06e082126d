/*
 * Receives looked-up track info for an item. It closes dialog 3, drops the task reference and
 * fills the activity's track-info fields, then shows dialog 2.
 */
package com.CYNEREN.OUMKALTHOUM;

final class TrackInfoCallback2 implements TrackInfoListener3 {
    final Audio121186 activity;
    final AudioItem item;

    TrackInfoCallback2(Audio121186 audio121186, AudioItem audioItem) {
        activity = audio121186;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(3);
        activity.trackInfoTask = null;
        activity.trackInfoTitle = item.getTitle();
        // A null result still shows the dialog, with empty artist, album and year; the title and
        // description always come from the item.
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.getArtist();
            activity.trackInfoAlbum = trackInfo.getAlbum();
            activity.trackInfoYear = trackInfo.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        // The scroll offset resets to 0 so the new info opens at the top.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.pendingTrackInfoItem = null;
        activity.showDialog(2);
    }
}
