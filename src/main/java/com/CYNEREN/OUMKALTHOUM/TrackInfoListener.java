/*
 * Receives the looked-up track info for one item and fills the activity's display fields. It then
 * clears the pending item and task and opens dialog 2.
 */
package com.CYNEREN.OUMKALTHOUM;

final class TrackInfoListener implements TrackInfoListener3 {
    final Audio121179 audio;
    final AudioItem item;

    TrackInfoListener(Audio121179 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.audio.removeDialog(3);
        this.audio.pendingTrackItem = null;
        this.audio.trackInfoTitle = this.item.getTitle();
        // A null result still opens the dialog, with empty artist, album and year. Title and
        // description always come from the item, and the shoutcast field is always cleared.
        if (info != null) {
            this.audio.trackInfoArtist = info.getArtist();
            this.audio.trackInfoAlbum = info.getAlbum();
            this.audio.trackInfoYear = info.getYear();
        } else {
            this.audio.trackInfoArtist = "";
            this.audio.trackInfoAlbum = "";
            this.audio.trackInfoYear = "";
        }
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        // The scroll offset is reset so the new dialog starts at the top rather than at the
        // previous item's position.
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        // Here the task is cleared just before the dialog is shown, not before the fields are
        // filled.
        this.audio.metadataTask = null;
        this.audio.showDialog(2);
    }
}
