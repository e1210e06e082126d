package com.CYNEREN.OUMKALTHOUM;

/**
 * Fills the track info fields for one item and opens dialog 2 once the info arrives.
 */
final class AltActivityTrackInfoCallback implements TrackInfoListener3 {
  final Audio121156 activity;
  final AudioItem item;

  AltActivityTrackInfoCallback(Audio121156 audio1156, AudioItem audioitem) {
    activity = audio1156;
    item = audioitem;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackinfo) {
    // Dialog 3 is removed before dialog 2 opens.
    activity.removeDialog(3);
    Audio121156.clearTrackInfo(activity);
    activity.mTrackInfoTitle = item.getTitle();
    // A null result still opens the dialog, with empty artist, album and year.
    if (trackinfo != null) {
      activity.mTrackInfoArtist = trackinfo.getArtist();
      activity.mTrackInfoAlbum = trackinfo.getAlbum();
      activity.mTrackInfoYear = trackinfo.getYear();
    } else {
      activity.mTrackInfoArtist = "";
      activity.mTrackInfoAlbum = "";
      activity.mTrackInfoYear = "";
    }
    // The shoutcast field is always left blank on this path.
    activity.mTrackInfoShoutcast = "";
    activity.mTrackInfoUrl = item.getUrl();
    Audio121156.refreshTrackInfoFields(activity);
    activity.mShowingTrackInfo = true;
    Audio121156.updateTrackInfoDisplay(activity);
    activity.showDialog(2);
  }
}
