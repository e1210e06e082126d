/*
 * Receives the result of a track info lookup for one item and shows it in Audio121165's dialog 2.
 * It removes dialog 3 and calls clearPendingItem, then fills title and description from the item
 * and resets scroll. It sets showingTrackInfo and calls clearInfoTask before showing.
 */
package com.CYNEREN.OUMKALTHOUM;

final class PlaylistLoadCallbackTwo implements TrackInfoListener3 {
    final Audio121165 activity;
    final AudioItem item;

    PlaylistLoadCallbackTwo(Audio121165 audio, AudioItem audioItem) {
        super();
        activity = audio;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(3);
        Audio121165.clearPendingItem(activity);
        activity.trackInfoTitle = item.getTitle();
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.getArtist();
            activity.trackInfoAlbum = trackInfo.getAlbum();
            activity.trackInfoYear = trackInfo.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        Audio121165.resetTrackInfoScroll(activity);
        activity.showingTrackInfo = true;
        Audio121165.clearInfoTask(activity);
        activity.showDialog(2);
    }
}
