/*
 * Turns a finished track info lookup into the Audio121170 info dialog. It removes dialog 3, fills
 * the title and description from the item and the artist, album and year from the result, resets
 * the scroll, clears the load task and shows dialog 2.
 */
package com.CYNEREN.OUMKALTHOUM;

final class TrackInfoLoadCallback implements TrackInfoListener3 {
    final Audio121170 audio;
    final AudioItem item;

    TrackInfoLoadCallback(Audio121170 activity, AudioItem audioitem) {
        audio = activity;
        item = audioitem;
    }

    public final void onTrackInfo(TrackInfo info) {
        audio.removeDialog(3);
        Audio121170.clearTrackInfoItem(audio);
        audio.trackInfoTitle = item.getTitle();
        // A null result blanks the three fields instead of failing, so the dialog still opens.
        if (info != null) {
            audio.trackInfoArtist = info.getArtist();
            audio.trackInfoAlbum = info.getAlbum();
            audio.trackInfoYear = info.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        // Shoutcast is always blank on this path.
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        Audio121170.resetTrackInfoScrollY(audio);
        audio.showingTrackInfo = true;
        Audio121170.clearInfoLoadTask(audio);
        audio.showDialog(2);
    }
}
