package com.CYNEREN.OUMKALTHOUM;

/**
 * Opens dialog 2 with only the title and description. Artist, album, year and shoutcast are always empty.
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
        activity.gettingTrackInfoItem = null;
        activity.trackInfoTask = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
