/*
 * Shows stream metadata for one item: it removes dialog 3, lets Audio121160.applyTrackInfo copy
 * the metadata onto the owner, and shows dialog 2 at scroll position zero.
 */
package com.CYNEREN.OUMKALTHOUM;

final class TrackInfoLoadedRunnable2 implements Runnable {
    final Audio121160 owner;
    final AudioItem item;
    final StreamMetadata info;

    TrackInfoLoadedRunnable2(Audio121160 audio, AudioItem audioItem, StreamMetadata streamMetadata) {
        this.owner = audio;
        this.item = audioItem;
        this.info = streamMetadata;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        Audio121160.applyTrackInfo(this.owner, this.item, this.info);
        this.owner.trackInfoScrollY = 0;
        this.owner.showingTrackInfo = true;
        this.owner.showDialog(2);
        // isNewTrack gets the item's URI only after dialog 2 has been requested.
        this.owner.isNewTrack(this.item.getUri());
    }
}
