/*
 * Removes dialog 3, then applies the item and its metadata through applyPlayTrack and refreshes
 * the info views. It sets showingTrackInfo before showing dialog 2, and finally calls ensureCached
 * with the item's path.
 */
package com.CYNEREN.OUMKALTHOUM;

final class PlayTrackRunnable3 implements Runnable {
    final Audio121184 activity;
    final AudioItem item;
    final StreamMetadata metadata;

    PlayTrackRunnable3(Audio121184 audio, AudioItem audioItem, StreamMetadata streamMetadata) {
        super();
        activity = audio;
        item = audioItem;
        metadata = streamMetadata;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audio121184.applyPlayTrack(activity, item, metadata);
        Audio121184.refreshTrackInfoViews(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        Audio121184.ensureCached(activity, item.getPath());
    }
}
