/*
 * Shows dialog 2 from the item alone: removes dialog 3, drops the pending task, takes title and
 * description from the item and blanks the rest.
 */
package com.CYNEREN.OUMKALTHOUM;

final class ResetTrackInfoRunnable implements Runnable {
    
    final Audio121116 mActivity;
    final AudioItem mItem;
    
    ResetTrackInfoRunnable(Audio121116 activity, AudioItem item) {
        mActivity = activity;
        mItem = item;
    }
    
    @Override
    public final void run() {
        mActivity.removeDialog(3);
        mActivity.pendingItem = null;
        mActivity.trackInfoTask = null;
        mActivity.trackInfoTitle = mItem.getTitle();
        // Empty strings, not null, for the fields the item cannot supply.
        mActivity.trackInfoArtist = "";
        mActivity.trackInfoAlbum = "";
        mActivity.trackInfoYear = "";
        mActivity.trackInfoShoutcast = "";
        mActivity.trackInfoDescription = mItem.getDescription();
        mActivity.trackInfoScrollY = 0;

        mActivity.showingTrackInfo = true;
        mActivity.showDialog(2);
    }
}
