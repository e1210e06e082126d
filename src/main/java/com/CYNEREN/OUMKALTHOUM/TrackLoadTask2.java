package com.CYNEREN.OUMKALTHOUM;

/**
 * Shows dialog 2 for an item without fetched info. It removes dialog 3, clears the task and item,
 * and fills only the title and description, with other fields empty.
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
        audio.currentTask = null;
        audio.gettingTrackItem = null;
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        // Scroll is reset so the dialog opens at its top.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
