package com.CYNEREN.OUMKALTHOUM;

final class ShowLoadedTrackRunnable2 implements Runnable {
    final AudioItem item;
    final StreamMetadata loadedItem;
    final Audio121197 activity;

    ShowLoadedTrackRunnable2(Audio121197 activity, AudioItem item1, StreamMetadata streammetadata) {
        this.activity = activity;
        item = item1;
        loadedItem = streammetadata;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed, the fields are filled from the loaded metadata, and dialog 2 is
        // shown.
        activity.removeDialog(3);
        activity.setTrackInfo(item, loadedItem);
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
