/*
 * Receives the track-info lookup result for one item and displays it. Dialog 3 is removed, title
 * and description come from the item, and artist, album and year come from the result. Dialog 2
 * then opens with the scroll reset to the top.
 */
package com.CYNEREN.OUMKALTHOUM;

final class TrackInfoHandler implements TrackInfoListener3 {
    final AudioItem item;
    final Audio121175 activity;

    TrackInfoHandler(Audio121175 audio1175, AudioItem item2) {
        activity = audio1175;
        item = item2;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        activity.removeDialog(3);
        activity.gettingTrackInfo = null;
        activity.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with artist, album and year left blank.
        if (trackinfo != null) {
            activity.trackInfoArtist = trackinfo.getArtist();
            activity.trackInfoAlbum = trackinfo.getAlbum();
            activity.trackInfoYear = trackinfo.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        // With the task cleared, the cancel listener, which only acts on a non-null task, does
        // nothing once the result has arrived.
        activity.trackInfoTask = null;
        activity.showDialog(2);
    }
}
