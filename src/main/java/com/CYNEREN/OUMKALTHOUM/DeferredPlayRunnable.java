package com.CYNEREN.OUMKALTHOUM;

/**
 * Runnable that fills in and shows the track info dialog from resolved stream metadata.
 */
final class DeferredPlayRunnable implements Runnable {

    DeferredPlayRunnable(Audio121178 audio121178, AudioItem currentSelectedItem,
                         StreamMetadata preResolvedMetadata) {
        player = audio121178;
        item = currentSelectedItem;
        result = preResolvedMetadata;
    }

    @Override
    public void run() {
        // Dialog 3 goes away before dialog 2 opens. The URI is compared with lastBad7Html last,
        // after the dialog is requested (the result is not used).
        player.removeDialog(3); // dismiss progress dialog
        player.setTrackInfo(item, result);
        player.trackInfoScrollY = 0;
        // Set before showDialog; the dialog's OK and cancel listeners clear it.
        player.showingTrackInfo = true;
        player.showDialog(2);
        player.hasDifferentHtml(item.getUri());
    }

    final Audio121178 player;
    final AudioItem item;
    final StreamMetadata result;
}
