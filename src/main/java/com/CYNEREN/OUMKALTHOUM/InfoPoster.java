package com.CYNEREN.OUMKALTHOUM;

/** Shows Audio121175's track info dialog with a stream's metadata, on the main thread. */
final class InfoPoster implements Runnable {
    final Audio121175 activity;
    final AudioItem item;
    final StreamMetadata metadata;

    InfoPoster(Audio121175 audio1175, AudioItem item, StreamMetadata metadata) {
        activity = audio1175;
        this.item = item;
        this.metadata = metadata;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.setTrackInfo(item, metadata);
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
