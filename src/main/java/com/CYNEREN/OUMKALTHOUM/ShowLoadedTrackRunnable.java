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
        // shown before access$4100 gets the file id.
        activity.removeDialog(3);
        Audio121176.access$3200(activity, item, loadedItem);
        Audio121176.access$4600(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        Audio121176.access$4100(activity, item.getFileId());
    }
}
