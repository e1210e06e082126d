package com.CYNEREN.OUMKALTHOUM;

/**
 * Opens dialog 2 with only the title and path. Artist, album, year and shoutcast are always empty.
 * The display is reset before the fields are set.
 */
final class TrackUpdateTask implements Runnable {
    final Audio121166 activity;
    final AudioItem item;

    TrackUpdateTask(Audio121166 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.cancelTrackInfoLoad();
        activity.resetTrackInfoDisplay();
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoPath = item.getPath();
        activity.updateTrackInfoView();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
