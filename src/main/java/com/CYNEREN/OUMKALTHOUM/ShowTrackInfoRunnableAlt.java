package com.CYNEREN.OUMKALTHOUM;

/**
 * Shows dialog 2 with only the item's title and location. The other fields are blanked so values
 * from an earlier item do not remain.
 */
final class ShowTrackInfoRunnableAlt implements Runnable {

    final Audio121121 activity;
    final AudioItem item;

    ShowTrackInfoRunnableAlt(Audio121121 audio, AudioItem item) {
        activity = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);

        Audio121121.access$5000(activity);

        Audio121121.access$5300(activity);

        activity.infoTitle = item.getTitle();

        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoDescription = "";
        activity.infoComment = "";

        activity.infoLocation = item.getLocation();

        Audio121121.access$4600(activity);

        activity.infoDialogShown = true;

        activity.showDialog(2);
    }

}
