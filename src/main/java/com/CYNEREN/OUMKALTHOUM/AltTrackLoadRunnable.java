package com.CYNEREN.OUMKALTHOUM;

final class AltTrackLoadRunnable implements Runnable {
    final Audio121171 audio;
    final AudioItem item;
    final StreamMetadata info;

    AltTrackLoadRunnable(Audio121171 activity, AudioItem audioitem, StreamMetadata streammetadata) {
        audio = activity;
        item = audioitem;
        info = streammetadata;
    }

    public final void run() {
        // Dialog 3 is removed before dialog 2 opens. showingTrackInfo is set before showDialog so
        // the flag is already true.
        audio.removeDialog(3);
        audio.setTrackInfo(item, info);
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        audio.isNewStatusText(item.getKey());
    }
}
