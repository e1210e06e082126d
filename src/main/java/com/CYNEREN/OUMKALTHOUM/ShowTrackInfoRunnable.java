/*
 * Shows the track-info dialog with no looked-up details. It removes dialog 3, drops the lookup
 * references, takes the title and description from the item, blanks the other fields, resets the
 * scroll and opens dialog 2.
 */
package com.CYNEREN.OUMKALTHOUM;

final class ShowTrackInfoRunnable implements Runnable {
    final AudioItem item;
    final Audio121175 activity;

    ShowTrackInfoRunnable(Audio121175 audio1175, AudioItem item2) {
        activity = audio1175;
        item = item2;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.gettingTrackInfo = null;
        activity.trackInfoTask = null;
        activity.trackInfoTitle = item.getTitle();
        // Blank strings overwrite values left over from an earlier track.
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
