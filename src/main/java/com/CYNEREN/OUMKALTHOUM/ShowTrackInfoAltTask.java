/*
 * Runnable that shows dialog 2 with only the item's title and description, after removing dialog 3
 * and clearing the pending item and task.
 */
package com.CYNEREN.OUMKALTHOUM;

final class ShowTrackInfoAltTask implements Runnable {
    final Audio121182 player;
    final AudioItem item;

    ShowTrackInfoAltTask(Audio121182 audio, AudioItem item) {
        this.player = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        Audio121182.clearPendingTrackInfoItem(this.player);
        Audio121182.clearTrackInfoTask(this.player);
        this.player.trackInfoTitle = this.item.getTitle();
        // Blanked rather than left as they were, so artist, album, year and shoutcast values from
        // an earlier item never appear.
        this.player.trackInfoArtist = "";
        this.player.trackInfoAlbum = "";
        this.player.trackInfoYear = "";
        this.player.trackInfoShoutcast = "";
        this.player.trackInfoDescription = this.item.getDescription();
        Audio121182.resetTrackInfoScroll(this.player);
        this.player.showingTrackInfo = true;
        this.player.showDialog(2);
    }
}
