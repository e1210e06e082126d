/*
 * Receives fetched track info for trackItem, removes dialog 3 and opens dialog 2. Title and
 * description always come from the playlist item. Artist, album and year come from info, or become
 * empty strings when info is null, and the shoutcast field is always blanked. The pending item and
 * load task are cleared and the scroll position is reset before showingTrackInfo is set and
 * showDialog(2) is called.
 */
package com.CYNEREN.OUMKALTHOUM;

    final class ItemInfoCallback implements TrackInfoListener3 {
        final Audio121149 activity;
        final AudioItem trackItem;

        ItemInfoCallback(Audio121149 activity, AudioItem trackItem) {
            this.activity = activity;
            this.trackItem = trackItem;
        }

        @Override
        public void onTrackInfo(TrackInfo info) {
            activity.removeDialog(3);
            Audio121149.clearPendingItem(activity);
            activity.trackInfoTitle = trackItem.getTitle();
            if (info != null) {
                activity.trackInfoArtist = info.getArtist();
                activity.trackInfoAlbum = info.getAlbum();
                activity.trackInfoYear = info.getYear();
            } else {
                activity.trackInfoArtist = "";
                activity.trackInfoAlbum = "";
                activity.trackInfoYear = "";
            }
            activity.trackInfoShoutcast = "";
            activity.trackInfoDescription = trackItem.getDescription();
            Audio121149.resetTrackInfoScroll(activity);
            activity.showingTrackInfo = true;
            Audio121149.clearLoadTask(activity);
            activity.showDialog(2);
        }
    }
