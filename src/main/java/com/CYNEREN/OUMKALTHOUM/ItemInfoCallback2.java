package com.CYNEREN.OUMKALTHOUM;

final class ItemInfoCallback2 implements TrackInfoListener3 {
    final Audio121158 ref22;

    final AudioItem item;

    ItemInfoCallback2(Audio121158 owner, AudioItem audioItem) {
        ref22 = owner;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        // Dialog 3 is removed before dialog 2 is shown for the loaded info.
        ref22.removeDialog(3);
        ref22.pendingItem = null;
        ref22.trackTitle = item.getTitle();
        // A null info blanks artist, album and year so values from an earlier item do not remain.
        if (info != null) {
            ref22.trackArtist = info.getArtist();
            ref22.trackAlbum = info.getAlbum();
            ref22.trackYear = info.getYear();
        } else {
            ref22.trackArtist = "";
            ref22.trackAlbum = "";
            ref22.trackYear = "";
        }
        ref22.trackShoutcast = "";
        // Title and URL always come from the item, never from info.
        ref22.trackDescription = item.getDescription();
        ref22.trackInfoScrollY = 0;
        ref22.showingTrackInfo = true;
        ref22.currentTask = null;
        ref22.showDialog(2);
    }
}
