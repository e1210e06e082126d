/*
 * Shows stream metadata for one item on an Audio121161 screen: it removes dialog 3, lets
 * setStreamTrackInfo apply the metadata, and shows dialog 2 scrolled to the top.
 */
package com.CYNEREN.OUMKALTHOUM;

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
        this.owner.setStreamTrackInfo(this.item, this.info);
        this.owner.trackInfoScrollY = 0;
        this.owner.showingTrackInfo = true;
        this.owner.showDialog(2);
        // hasNewMetadata receives the item's URI after showDialog(2) has been called.
        this.owner.hasNewMetadata(this.item.getUri());
    }
}
