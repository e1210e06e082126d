package com.CYNEREN.OUMKALTHOUM;

final class IoErrorRunnable implements Runnable {
    final Audio121110 audio;
    final AudioItem item;

    IoErrorRunnable(Audio121110 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void run() {
        // Opens the info dialog with only the item's title and details; artist, album, year and
        // shoutcast are emptied.
        this.audio.removeDialog(3);
        Audio121110.clearCurrentItem(this.audio);
        Audio121110.clearInfoTask(this.audio);
        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        Audio121110.resetTrackInfoScroll(this.audio);
        // The flag is set before showDialog(2), the same as the other paths that open this dialog.
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
