/*
 * Once track info arrives for an item, it swaps dialog 3 for dialog 2. The title and location come
 * from the item, the other info fields come from data, and infoDialogShown is set just before
 * showing. Calls to access$5000, access$4600 and access$5300 run in between.
 */
package com.CYNEREN.OUMKALTHOUM;

final class LoadTrackInfoCallback implements TrackInfoListener3 {

    final Audio121120 activity;
    final AudioItem item;

    LoadTrackInfoCallback(Audio121120 audio, AudioItem item) {
        activity = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo data) {
        activity.removeDialog(3);

        Audio121120.access$5000(activity);

        activity.infoTitle = item.getTitle();

        // A null result still shows the dialog, with empty artist, album and description.
        if (data != null) {
            activity.infoArtist = data.getArtist();
            activity.infoAlbum = data.getAlbum();
            activity.infoDescription = data.getDescription();
        }
        else {
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoDescription = "";
        }
        // infoComment is emptied on both paths, whatever data holds.
        activity.infoComment = "";

        activity.infoLocation = item.getLocation();

        Audio121120.access$4600(activity);

        activity.infoDialogShown = true;

        Audio121120.access$5300(activity);

        activity.showDialog(2);
    }

}
