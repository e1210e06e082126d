/*
 * Receives fetched track info for one item, fills the owning activity's track fields, then
 * replaces dialog 3 with dialog 2. Title and description come from the item; artist, album and
 * year come from info, or are blank when info is null.
 */
package com.CYNEREN.OUMKALTHOUM;

final class ItemInfoCallback2 implements TrackInfoListener3 {
    final Audio121158 activity;

    final AudioItem item;

    ItemInfoCallback2(Audio121158 owner, AudioItem audioItem) {
        activity = owner;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        activity.removeDialog(3);
        activity.pendingItem = null;
        activity.trackTitle = item.getTitle();
        if (info != null) {
            activity.trackArtist = info.getArtist();
            activity.trackAlbum = info.getAlbum();
            activity.trackYear = info.getYear();
        } else {
            activity.trackArtist = "";
            activity.trackAlbum = "";
            activity.trackYear = "";
        }
        activity.trackShoutcast = "";
        activity.trackDescription = item.getDescription();
        // Reset so the info view opens at the top; ScrollRunnable15 scrolls to this value.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.currentTask = null;
        activity.showDialog(2);
    }
}
