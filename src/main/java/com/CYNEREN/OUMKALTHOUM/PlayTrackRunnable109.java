package com.CYNEREN.OUMKALTHOUM;

/**
 * Shows the track info dialog for an item from stream metadata that has already been fetched.
 */
final class PlayTrackRunnable109 implements Runnable {
    final Audio121109 activity;
    final AudioItem item;
    final StreamMetadata trackInfo;

    PlayTrackRunnable109(final Audio121109 activity, final AudioItem item, final StreamMetadata trackInfo) {
        this.activity = activity;
        this.item = item;
        this.trackInfo = trackInfo;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.setTrackInfo(this.item, this.trackInfo);
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
        // Order: dialog 3 goes first, then dialog 2 is shown. setTrackInfo has already filled the
        // description, so setting it again last changes nothing that the dialog shows.
        this.activity.trackInfoDescription = this.item.getDescription();
    }
}
