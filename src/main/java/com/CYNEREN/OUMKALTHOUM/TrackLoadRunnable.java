package com.CYNEREN.OUMKALTHOUM;

final class TrackLoadRunnable implements Runnable {
    final Audio121170 audio;
    final AudioItem item;
    final StreamMetadata info;

    TrackLoadRunnable(Audio121170 activity, AudioItem audioitem, StreamMetadata streammetadata) {
        audio = activity;
        item = audioitem;
        info = streammetadata;
    }

    public final void run() {
        // Dialog 3 is removed before dialog 2 opens. showingTrackInfo is set before showDialog so
        // the flag is already true.
        audio.removeDialog(3);
        Audio121170.applyTrackInfo(audio, item, info);
        Audio121170.resetTrackInfoScrollY(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        Audio121170.isUnseenHtml(audio, item.getKey());
    }
}
