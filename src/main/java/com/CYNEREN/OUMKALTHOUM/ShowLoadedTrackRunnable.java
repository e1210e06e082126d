package com.CYNEREN.OUMKALTHOUM;

final class ShowLoadedTrackRunnable implements Runnable {
    final AudioItem item;
    final StreamMetadata loadedItem;
    final Audio121176 activity;

    ShowLoadedTrackRunnable(Audio121176 audio1176, AudioItem item2, StreamMetadata streammetadata) {
        activity = audio1176;
        item = item2;
        loadedItem = streammetadata;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed, the fields are filled from the loaded metadata, and dialog 2 is
        // shown before the URI is compared with lastErrorHtml (the result is not used).
        activity.removeDialog(3);
        activity.applyTrackInfo(item, loadedItem);
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        activity.isDifferentFromLast(item.getUri());
    }
}
