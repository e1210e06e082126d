/*
 * Shows dialog 2 for an item without fetched metadata. Dialog 3 is removed and the pending item
 * and load task are cleared. Title and description come from the item, while artist, album, year
 * and shoutcast are blanked, and the scroll resets.
 */
package com.CYNEREN.OUMKALTHOUM;

final class ShowTrackRunnable implements Runnable {
    final Audio121170 audio;
    final AudioItem item;
    
    ShowTrackRunnable(Audio121170 activity, AudioItem audioitem) {
        audio = activity;
        item = audioitem;
    }

    public final void run() {
        audio.removeDialog(3);
        Audio121170.clearTrackInfoItem(audio);
        Audio121170.clearInfoLoadTask(audio);
        audio.trackInfoTitle = item.getTitle();
        // The fields are blanked here so values from an earlier track do not appear in this
        // dialog.
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        Audio121170.resetTrackInfoScrollY(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
