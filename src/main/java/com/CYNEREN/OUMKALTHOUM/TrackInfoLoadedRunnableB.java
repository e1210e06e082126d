package com.CYNEREN.OUMKALTHOUM;

/**
 * Passes the loaded metadata on and refreshes the fields before dialog 2 opens, so the dialog
 * shows the new values.
 */
final class TrackInfoLoadedRunnableB implements Runnable {
    final Audio121161 owner;
    final AudioItem item;
    final StreamMetadata info;

    TrackInfoLoadedRunnableB(Audio121161 audio, AudioItem audioItem, StreamMetadata streamMetadata) {
        this.owner = audio;
        this.item = audioItem;
        this.info = streamMetadata;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        Audio121161.postTrackInfo(this.owner, this.item, this.info);
        Audio121161.updateTrackInfo(this.owner);
        this.owner.showingTrackInfo = true;
        this.owner.showDialog(2);
        Audio121161.setTrackTitle(this.owner, this.item.getKey());
    }
}
