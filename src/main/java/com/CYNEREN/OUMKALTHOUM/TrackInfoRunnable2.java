/*
 * Shows the track-info dialog for an item without any looked-up details. After it closes dialog 3
 * and clears the task and pending item, artist, album, year and shoutcast are left empty and only
 * the item's title and description are used.
 */
package com.CYNEREN.OUMKALTHOUM;

final class TrackInfoRunnable2 implements Runnable {
    final Audio121186 activity;
    final AudioItem item;

    TrackInfoRunnable2(Audio121186 audio121186, AudioItem audioItem) {
        activity = audio121186;
        item = audioItem;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.trackInfoTask = null;
        activity.pendingTrackInfoItem = null;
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
