package com.CYNEREN.OUMKALTHOUM;

/**
 * Track info callback of Audio121127 for assets and remote files: fills the track info fields from
 * the loaded tags (blank when none came back) and the item, then opens dialog 2.
 */
final class ItemMetadataListener implements TrackInfoListener3 {
    final Audio121127 activity;
    final AudioItem item;

    ItemMetadataListener(Audio121127 audio121127, AudioItem audioItem) {
        this.activity = audio121127;
        this.item = audioItem;
    }

    @Override
    public void onTrackInfo(TrackInfo info) {
        this.activity.removeDialog(3);
        this.activity.trackInfoTask = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = info != null ? info.getArtist() : "";
        this.activity.trackInfoAlbum = info != null ? info.getAlbum() : "";
        this.activity.trackInfoYear = info != null ? info.getYear() : "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.trackInfoItem = null;
        this.activity.showDialog(2);
    }
}
