/*
 * Receives the track info for one item and shows it in dialog 2 on Audio121182, after removing
 * dialog 3 and clearing the pending item.
 */
package com.CYNEREN.OUMKALTHOUM;

final class TrackInfoCallbackAdapter implements TrackInfoListener3 {
    final Audio121182 player;
    final AudioItem item;

    TrackInfoCallbackAdapter(Audio121182 audio, AudioItem item) {
        this.player = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.player.removeDialog(3);
        Audio121182.clearPendingTrackInfoItem(this.player);
        this.player.trackInfoTitle = this.item.getTitle();

        // A null info gives blank artist, album and year, so the dialog still opens with the title
        // and description.
        if (info != null) {
            this.player.trackInfoArtist = info.getArtist();
            this.player.trackInfoAlbum = info.getAlbum();
            this.player.trackInfoYear = info.getYear();
        } else {
            this.player.trackInfoArtist = "";
            this.player.trackInfoAlbum = "";
            this.player.trackInfoYear = "";
        }

        // The shoutcast field is blanked here even when info is present.
        this.player.trackInfoShoutcast = "";
        this.player.trackInfoDescription = this.item.getDescription();
        Audio121182.resetTrackInfoScroll(this.player);
        this.player.showingTrackInfo = true;
        // The task is cleared only just before the dialog is requested, later than in
        // ShowTrackInfoAltTask.
        Audio121182.clearTrackInfoTask(this.player);
        this.player.showDialog(2);
    }
}
