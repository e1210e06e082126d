package com.CYNEREN.OUMKALTHOUM;

/**
 * Shows dialog 2 with the given stream info, then prepares the item's track.
 */
final class TrackPrepareRunnable implements Runnable {
    final Audio121189 audio;
    final AudioItem item;
    final StreamMetadata info;

    TrackPrepareRunnable(Audio121189 audio, AudioItem item, StreamMetadata info) {
        this.audio = audio;
        this.item = item;
        this.info = info;
    }

    public final void run() {
        audio.removeDialog(3);
        com.CYNEREN.OUMKALTHOUM.Audio121189.applyStreamInfo(audio, item, info);
        com.CYNEREN.OUMKALTHOUM.Audio121189.updateTrackInfoViews(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        // Prepared only after the dialog is shown, keyed by the item's key.
        com.CYNEREN.OUMKALTHOUM.Audio121189.prepareTrack(audio, item.getKey());
    }
}
