package com.CYNEREN.OUMKALTHOUM;

final class TrackInfoCallback13 implements TrackInfoListener3 {
    final Audio121144 activity;
    final AudioItem item;

    TrackInfoCallback13(Audio121144 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        Audio121144.access$5000(this.activity);
        this.activity.trackInfoTitle = this.item.c();
        // A null trackInfo still opens the dialog. Artist, album and year become empty so values
        // from an earlier item never remain.
        if (trackInfo != null) {
            this.activity.trackInfoArtist = trackInfo.c();
            this.activity.trackInfoAlbum = trackInfo.d();
            this.activity.trackInfoYear = trackInfo.e();
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        // This path always clears the Shoutcast field.
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDetail = this.item.d();
        Audio121144.access$4600(this.activity);
        // The flag is set before showDialog(2) so it is true while the dialog is up.
        this.activity.showingTrackInfo = true;
        Audio121144.access$5300(this.activity);
        this.activity.showDialog(2);
    }
}
