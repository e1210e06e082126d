/*
 * Fills the Audio121155 track info fields when a lookup for one item finishes, then replaces
 * dialog 3 with dialog 2.
 */
package com.CYNEREN.OUMKALTHOUM;

final class ActivityTrackInfoCallback implements TrackInfoListener3 {
  final Audio121155 activity;
  final AudioItem item;

  ActivityTrackInfoCallback(Audio121155 audio1155, AudioItem audioitem) {
    activity = audio1155;
    item = audioitem;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackinfo) {
    activity.removeDialog(3);
    Audio121155.clearPendingTrackInfoItem(activity);
    activity.mTrackInfoTitle = item.getTitle();
    // A null result still opens the dialog: artist, album and year become empty strings, and only
    // the title and description come from the item.
    if (trackinfo != null) {
      activity.mTrackInfoArtist = trackinfo.getArtist();
      activity.mTrackInfoAlbum = trackinfo.getAlbum();
      activity.mTrackInfoYear = trackinfo.getYear();
    } else {
      activity.mTrackInfoArtist = "";
      activity.mTrackInfoAlbum = "";
      activity.mTrackInfoYear = "";
    }
    // The shoutcast field is cleared on every result, whatever the lookup returned.
    activity.mTrackInfoShoutcast = "";
    activity.mTrackInfoDescription = item.getDescription();
    Audio121155.resetTrackInfoScrollY(activity);
    activity.mShowingTrackInfo = true;
    Audio121155.clearTrackInfoTask(activity);
    activity.showDialog(2);
  }
}
