/*
 * Swaps dialog 3 for dialog 2 after applying the item's metadata to the owner and refreshing its
 * info views. It then starts a further track-info fetch keyed by the item.
 */
package com.CYNEREN.OUMKALTHOUM;

/** Runnable that shows the track info dialog for loaded stream metadata. */
final class PlaylistItemRunnable implements Runnable {
    final Audio121159 ref11;

    final AudioItem item;

    final StreamMetadata result;

    PlaylistItemRunnable(Audio121159 owner, AudioItem audioItem, StreamMetadata metadata) {
        ref11 = owner;
        item = audioItem;
        result = metadata;
    }

    @Override
    public final void run() {
        ref11.removeDialog(3);
        Audio121159.applyMetadata(ref11, item, result);
        // Views are updated before showDialog, so dialog 2 opens with the metadata already in
        // place.
        Audio121159.updateTrackInfoViews(ref11);
        ref11.showingTrackInfo = true;
        ref11.showDialog(2);
        Audio121159.fetchTrackInfo(ref11, item.getKey());
    }
}
