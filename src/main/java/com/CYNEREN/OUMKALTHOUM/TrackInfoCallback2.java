package com.CYNEREN.OUMKALTHOUM;

final class TrackInfoCallback2 implements TrackInfoListener3 {
    final Audio121186 activity;
    final AudioItem item;

    TrackInfoCallback2(Audio121186 audio121186, AudioItem audioItem) {
        activity = audio121186;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is removed before track info is reset and refilled.
        activity.removeDialog(3);
        Audio121186.resetTrackInfo(activity);
        activity.trackInfoTitle = item.getTitle();
        // A null result leaves artist, album and year as empty strings rather than null.
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.getArtist();
            activity.trackInfoAlbum = trackInfo.getAlbum();
            activity.trackInfoYear = trackInfo.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // Shoutcast info never applies to this path and is always cleared.
        activity.trackInfoShoutcast = "";
        activity.trackInfoPath = item.getPath();
        Audio121186.updateTrackInfoLayout(activity);
        activity.showingTrackInfo = true;
        Audio121186.prepareTrackInfoDialog(activity);
        // The dialog is shown only after the layout and dialog are prepared.
        activity.showDialog(2);
    }
}
