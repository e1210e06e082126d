/*
 * Shows Audio121183's track info dialog 2 for an item with no looked-up details. It removes dialog
 * 3 and clears the task and the pending item. Title and description come from the item, the other
 * fields are blanked, scroll resets to 0, and showingTrackInfo is set.
 */
package com.CYNEREN.OUMKALTHOUM;

final class ShowTrackInfoRunnable3 implements Runnable {
    final Audio121183 activity;
    final AudioItem item;

    ShowTrackInfoRunnable3(Audio121183 audio, AudioItem audioItem) {
        super();
        activity = audio;
        item = audioItem;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.trackInfoTask = null;
        activity.gettingTrackInfoItem = null;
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
