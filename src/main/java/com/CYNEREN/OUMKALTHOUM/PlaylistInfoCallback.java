package com.CYNEREN.OUMKALTHOUM;

final class PlaylistInfoCallback implements TrackInfoListener3 {
    final Audio121172 ref22;

    final AudioItem item;

    PlaylistInfoCallback(Audio121172 owner, AudioItem audioItem) {
        ref22 = owner;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        // Dialog 3 is removed before dialog 2 is shown for the loaded info.
        ref22.removeDialog(3);
        ref22.pendingTrackInfoItem = null;
        ref22.trackInfoTitle = item.getTitle();
        // A null info blanks artist, album and year so values from an earlier item do not remain.
        if (info != null) {
            ref22.trackInfoArtist = info.getArtist();
            ref22.trackInfoAlbum = info.getAlbum();
            ref22.trackInfoYear = info.getYear();
        } else {
            ref22.trackInfoArtist = "";
            ref22.trackInfoAlbum = "";
            ref22.trackInfoYear = "";
        }
        ref22.trackInfoShoutcast = "";
        // Title and description always come from the item, never from info.
        ref22.trackInfoDescription = item.getDescription();
        ref22.trackInfoScrollY = 0;
        ref22.showingTrackInfo = true;
        ref22.trackInfoTask = null;
        ref22.showDialog(2);
    }
}
