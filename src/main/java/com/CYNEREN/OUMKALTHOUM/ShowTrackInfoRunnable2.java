/*
 * Opens the track-info dialog with only the item's own title and description. It removes dialog 3,
 * clears the pending item and load task, blanks artist, album, year and shoutcast, and resets the
 * scroll before showing dialog 2.
 */
package com.CYNEREN.OUMKALTHOUM;

final class ShowTrackInfoRunnable2 implements Runnable {
    final AudioItem item;
    final Audio121176 activity;

    ShowTrackInfoRunnable2(Audio121176 audio1176, AudioItem item1) {
        activity = audio1176;
        item = item1;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.pendingTrackInfoItem = null;
        activity.trackInfoLoadTask = null;
        activity.trackInfoTitle = item.getTitle();
        // Empty strings replace any details still held from a previous track.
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
