/*
 * Removes dialog 3, clears and resets track info through the activity's helpers, then fills the
 * title and subtitle and shows dialog 2.
 */
package com.CYNEREN.OUMKALTHOUM;

final class TrackLoadTaskB implements Runnable {
    final Audio121189 audio;
    final AudioItem item;

    TrackLoadTaskB(Audio121189 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    public final void run() {
        audio.removeDialog(3);
        // Clearing and resetting come before the new values are written.
        com.CYNEREN.OUMKALTHOUM.Audio121189.clearTrackInfo(audio);
        com.CYNEREN.OUMKALTHOUM.Audio121189.resetTrackInfoDisplay(audio);
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoSubtitle = item.getSubtitle();
        // The views are updated once all fields are set, before the dialog is shown.
        com.CYNEREN.OUMKALTHOUM.Audio121189.updateTrackInfoViews(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
