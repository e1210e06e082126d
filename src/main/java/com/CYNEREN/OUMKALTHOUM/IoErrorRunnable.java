package com.CYNEREN.OUMKALTHOUM;

final class IoErrorRunnable implements Runnable {
    final Audio121117 audio;
    final AudioItem item;

    IoErrorRunnable(Audio121117 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void run() {
        // Opens the info dialog with only the item's title and details; artist, album, year and
        // shoutcast are emptied.
        this.audio.removeDialog(3);
        Audio121117.resetTrackInfoState(this.audio);
        Audio121117.updateTrackInfoViews(this.audio);
        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoExtra = this.item.getDetails();
        Audio121117.updateTrackInfoDialog(this.audio);
        // The flag is set before showDialog(2), the same as the other paths that open this dialog.
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
