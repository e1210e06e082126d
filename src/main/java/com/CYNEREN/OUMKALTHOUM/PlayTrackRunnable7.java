/*
 * Opens dialog 2 for trackItem without fetched metadata. Dialog 3 is removed, and the pending item
 * and load task are cleared. Only the title and description are filled from the item; artist,
 * album, year and shoutcast are blanked. The scroll position is reset before showDialog(2) is
 * called.
 */
package com.CYNEREN.OUMKALTHOUM;

    final class PlayTrackRunnable7 implements Runnable {
        final Audio121149 activity;
        final AudioItem trackItem;

        PlayTrackRunnable7(Audio121149 activity, AudioItem audioItem) {
            this.activity = activity;
            this.trackItem = audioItem;
        }

        @Override
        public void run() {
            activity.removeDialog(3);
            Audio121149.clearPendingItem(activity);
            Audio121149.clearLoadTask(activity);
            activity.trackInfoTitle = trackItem.getTitle();
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
            activity.trackInfoShoutcast = "";
            activity.trackInfoDescription = trackItem.getDescription();
            Audio121149.resetTrackInfoScroll(activity);
            activity.showingTrackInfo = true;
            activity.showDialog(2);
        }
    }
