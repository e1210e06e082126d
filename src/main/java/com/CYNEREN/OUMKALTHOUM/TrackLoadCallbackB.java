/*
 * Receives track info for one item on Audio121127. It removes dialog 3 and clears trackInfoItem
 * and trackInfoTask, fills the track-info fields, then shows dialog 2.
 */
package com.CYNEREN.OUMKALTHOUM;

final class TrackLoadCallbackB implements TrackInfoListener3 {
    final Audio121127 audio;
    final AudioItem item;

    TrackLoadCallbackB(Audio121127 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    public final void onTrackInfo(com.CYNEREN.OUMKALTHOUM.TrackInfo trackInfo) {
        audio.removeDialog(3);
        audio.trackInfoItem = null;
        audio.trackInfoTitle = item.getTitle();
        // A null result leaves artist, album and year empty but still opens the dialog.
        if (trackInfo != null) {
            audio.trackInfoArtist = trackInfo.getArtist();
            audio.trackInfoAlbum = trackInfo.getAlbum();
            audio.trackInfoYear = trackInfo.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        // Reset to 0 so the scroll runnables start the dialog at its top.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.trackInfoTask = null;
        // Shown only after all fields and flags are written.
        audio.showDialog(2);
    }
}
