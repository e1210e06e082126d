package com.CYNEREN.OUMKALTHOUM;

final class MetadataCallback2 implements TrackInfoListener3 {
    
    final Audio121148 activity;
    final AudioItem item;

    MetadataCallback2(Audio121148 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    public final void onTrackInfo(TrackInfo info) {
        activity.removeDialog(3);
        activity.clearTrackInfoTask();
        activity.trackTitle = item.getTitle();
        // A null result blanks artist, album and genre, so values from an earlier track are not
        // shown.
        if (info != null) {
            activity.trackArtist = info.getArtist();
            activity.trackAlbum = info.getAlbum();
            activity.trackGenre = info.getGenre();
        } else {
            activity.trackArtist = "";
            activity.trackAlbum = "";
            activity.trackGenre = "";
        }
        activity.trackComment = "";
        activity.trackDescription = item.getDescription();
        activity.resetTrackInfoScroll();
        activity.showingTrackInfo = true;
        activity.clearLoadingState();
        // Dialog 2 is shown last, after every field and the scroll position are set.
        activity.showDialog(2);
    }
}
