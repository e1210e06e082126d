/*
 * Shows dialog 2 from the item alone: dialog 3 goes, pendingItem and loadTask are cleared, artist,
 * album, year and shoutcast are emptied, and the scroll offset returns to zero before
 * showingTrackInfo is set.
 */
package com.CYNEREN.OUMKALTHOUM;

final class ShowTrackInfoRunnableAlt implements Runnable {

    final Audio121121 activity;
    final AudioItem item;

    ShowTrackInfoRunnableAlt(Audio121121 audio, AudioItem item) {
        activity = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);

        activity.pendingItem = null;

        activity.loadTask = null;

        activity.trackTitle = item.getTitle();

        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackYear = "";
        activity.trackShoutcast = "";

        activity.trackDescription = item.getDescription();

        activity.trackInfoScrollY = 0;

        activity.showingTrackInfo = true;

        activity.showDialog(2);
    }

}
