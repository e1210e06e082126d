package com.CYNEREN.OUMKALTHOUM;

/**
 * Shows dialog 2 with the given stream info, then checks the item's URI against the last bad page.
 */
final class TrackPrepareRunnable implements Runnable {
    final Audio121113 audio;
    final AudioItem item;
    final StreamMetadata info;

    TrackPrepareRunnable(Audio121113 audio, AudioItem item, StreamMetadata info) {
        this.audio = audio;
        this.item = item;
        this.info = info;
    }

    public final void run() {
        audio.removeDialog(3);
        audio.setTrackInfo(item, info);
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        // The check runs only after the dialog is shown.
        audio.isDifferentFromLast(item.getUri());
    }
}
