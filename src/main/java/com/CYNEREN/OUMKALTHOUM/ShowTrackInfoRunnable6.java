package com.CYNEREN.OUMKALTHOUM;

/**
 * Shows dialog 2 with only the item's title and description. The other fields are blanked so values
 * from an earlier item do not remain.
 */
final class ShowTrackInfoRunnable6 implements Runnable {

    final Audio121168 activity;
    final AudioItem item;

    ShowTrackInfoRunnable6(Audio121168 audio, AudioItem item) {
        activity = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);

        activity.pendingTrackItem = null;

        activity.currentTask = null;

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
