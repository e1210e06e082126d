/*
 * Shows dialog 2 for an item using only what the item itself holds. It removes dialog 3, clears
 * the current item and info task, takes the title and description from the item, empties the other
 * fields, and resets the scroll before setting showingTrackInfo.
 */
package com.CYNEREN.OUMKALTHOUM;

final class ShowTrackInfoRunnable6 implements Runnable {

    final Audio121110 activity;
    final AudioItem item;

    ShowTrackInfoRunnable6(Audio121110 audio, AudioItem item) {
        activity = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);

        Audio121110.clearCurrentItem(activity);

        Audio121110.clearInfoTask(activity);

        activity.trackInfoTitle = item.getTitle();

        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";

        activity.trackInfoDescription = item.getDescription();

        Audio121110.resetTrackInfoScroll(activity);

        // Set before showDialog(2), so the flag is already true once the dialog appears.
        activity.showingTrackInfo = true;

        activity.showDialog(2);
    }

}
