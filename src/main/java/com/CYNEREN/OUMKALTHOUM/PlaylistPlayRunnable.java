package com.CYNEREN.OUMKALTHOUM;

/** Runnable that shows the track info dialog with only the item's title and URL. */
final class PlaylistPlayRunnable implements Runnable {
    final Audio121159 ref19;

    final AudioItem item;

    PlaylistPlayRunnable(Audio121159 owner, AudioItem audioItem) {
        ref19 = owner;
        item = audioItem;
    }

    @Override
    public final void run() {
        // Only title and URL are known. The other fields are cleared so nothing from an earlier
        // item stays in dialog 2.
        ref19.removeDialog(3);
        Audio121159.hideRefreshProgress(ref19);
        // Reset runs before the fields are filled, whereas the info callback resets after filling
        // them.
        Audio121159.resetTrackInfo(ref19);
        ref19.trackTitle = item.getTitle();
        ref19.trackArtist = "";
        ref19.trackAlbum = "";
        ref19.trackYear = "";
        ref19.trackShoutcast = "";
        ref19.trackUrl = item.getUrl();
        Audio121159.updateTrackInfoViews(ref19);
        ref19.showingTrackInfo = true;
        ref19.showDialog(2);
    }
}
