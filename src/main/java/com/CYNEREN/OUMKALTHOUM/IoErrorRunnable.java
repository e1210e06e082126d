/*
 * Shows dialog 2 for an item using only its title and description. Before that it removes dialog 3
 * and clears the pending item and the info task.
 */
package com.CYNEREN.OUMKALTHOUM;

final class IoErrorRunnable implements Runnable {
    final Audio121165 audio;
    final AudioItem item;

    IoErrorRunnable(Audio121165 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void run() {
        this.audio.removeDialog(3);
        Audio121165.clearPendingItem(this.audio);
        Audio121165.clearInfoTask(this.audio);
        this.audio.trackInfoTitle = this.item.getTitle();
        // Artist, album, year and shoutcast are set to blank strings so values left from a
        // previous item do not appear.
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        Audio121165.resetTrackInfoScroll(this.audio);
        // The flag is set before showDialog, matching the other track-info paths.
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
