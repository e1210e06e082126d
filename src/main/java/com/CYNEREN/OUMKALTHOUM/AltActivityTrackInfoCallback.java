/*
 * Writes the result of a track info lookup for one item straight into the Audio121171 fields, then
 * replaces dialog 3 with dialog 2.
 */
package com.CYNEREN.OUMKALTHOUM;

final class AltActivityTrackInfoCallback implements TrackInfoListener3 {
  final Audio121171 activity;
  final AudioItem item;

  AltActivityTrackInfoCallback(Audio121171 audio121171, AudioItem audioitem) {
    activity = audio121171;
    item = audioitem;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackinfo) {
    activity.removeDialog(3);
    activity.pendingTrackItem = null;
    activity.trackInfoTitle = item.getTitle();
    // When trackinfo is null, artist, album and year become empty strings rather than null, so the
    // dialog still opens with the item's title and description.
    if (trackinfo != null) {
      activity.trackInfoArtist = trackinfo.getArtist();
      activity.trackInfoAlbum = trackinfo.getAlbum();
      activity.trackInfoYear = trackinfo.getYear();
    } else {
      activity.trackInfoArtist = "";
      activity.trackInfoAlbum = "";
      activity.trackInfoYear = "";
    }
    // Shoutcast is cleared on every result, whatever the lookup returned.
    activity.trackInfoShoutcast = "";
    activity.trackInfoDescription = item.getDescription();
    activity.trackInfoScrollY = 0;
    activity.showingTrackInfo = true;
    activity.trackInfoLoadTask = null;
    activity.showDialog(2);
  }
}
