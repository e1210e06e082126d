/*
 * Opens dialog 2 for one item showing only its title and description, after closing dialog 3 and
 * clearing the pending item and the track info task.
 */
package com.CYNEREN.OUMKALTHOUM;

final class ShowTrackInfoRunnable8 implements Runnable {
  final Audio121155 activity;
  final AudioItem item;

  ShowTrackInfoRunnable8(Audio121155 audio1155, AudioItem audioitem) {
    activity = audio1155;
    item = audioitem;
  }

  @Override
  public final void run() {
    activity.removeDialog(3);
    Audio121155.clearPendingTrackInfoItem(activity);
    Audio121155.clearTrackInfoTask(activity);
    activity.mTrackInfoTitle = item.getTitle();
    // Artist, album, year and shoutcast are overwritten with empty strings, so values from an
    // earlier item do not carry over.
    activity.mTrackInfoArtist = "";
    activity.mTrackInfoAlbum = "";
    activity.mTrackInfoYear = "";
    activity.mTrackInfoShoutcast = "";
    activity.mTrackInfoDescription = item.getDescription();
    Audio121155.resetTrackInfoScrollY(activity);
    activity.mShowingTrackInfo = true;
    activity.showDialog(2);
  }
}
