/*
 * Fills the Audio121110 track-info fields from a fetched TrackInfo and the item. It then removes
 * dialog 3, clears the current item and info task, and shows dialog 2.
 */
package com.CYNEREN.OUMKALTHOUM;

final class TrackInfoCallback9 implements TrackInfoListener3 {
    final Audio121110 audio;
    final AudioItem item;

    TrackInfoCallback9(Audio121110 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo trackInfo) {
        this.audio.removeDialog(3);
        Audio121110.clearCurrentItem(this.audio);
        this.audio.trackInfoTitle = this.item.getTitle();
        // A null result still opens the dialog, with artist, album and year blank, so a failed
        // lookup shows only the title and description.
        if (trackInfo != null) {
            this.audio.trackInfoArtist = trackInfo.getArtist();
            this.audio.trackInfoAlbum = trackInfo.getAlbum();
            this.audio.trackInfoYear = trackInfo.getYear();
        } else {
            this.audio.trackInfoArtist = "";
            this.audio.trackInfoAlbum = "";
            this.audio.trackInfoYear = "";
        }
        // Shoutcast is always blanked on this path so a value left from an earlier stream is not
        // shown.
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        Audio121110.resetTrackInfoScroll(this.audio);
        this.audio.showingTrackInfo = true;
        // The info task is cleared before the dialog opens, so a new request is not blocked by the
        // finished one.
        Audio121110.clearInfoTask(this.audio);
        this.audio.showDialog(2);
    }
}
