package com.CYNEREN.OUMKALTHOUM;

final class ShowLoadedTrackRunnable2 implements Runnable {
    final AudioItem item;
    final StreamMetadata loadedItem;
    final Audio121175 activity;

    ShowLoadedTrackRunnable2(Audio121175 audio1175, AudioItem item1, StreamMetadata streammetadata) {
        activity = audio1175;
        item = item1;
        loadedItem = streammetadata;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed, the fields are filled from the loaded metadata, and dialog 2 is
        // shown before the location is compared with lastBadM121175 (the result is not used).
        activity.removeDialog(3);
        activity.setTrackInfo(item, loadedItem);
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        activity.isNewTrack(item.getUri());
    }
}
