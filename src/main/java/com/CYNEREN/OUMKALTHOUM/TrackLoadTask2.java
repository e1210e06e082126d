package com.CYNEREN.OUMKALTHOUM;

/**
 * Opens dialog 2 with only title and subtitle known, for when no track info is available.
 */
final class TrackLoadTask2 implements Runnable {
    final Audio121188 audio;
    final AudioItem item;

    TrackLoadTask2(Audio121188 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    public final void run() {
        audio.removeDialog(3);
        com.CYNEREN.OUMKALTHOUM.Audio121188.clearTrackInfo(audio);
        // The display is reset before the fields are filled, so the dialog does not start from an
        // earlier scroll state.
        com.CYNEREN.OUMKALTHOUM.Audio121188.resetTrackInfoDisplay(audio);
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoSubtitle = item.getSubtitle();
        com.CYNEREN.OUMKALTHOUM.Audio121188.updateTrackInfoViews(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
