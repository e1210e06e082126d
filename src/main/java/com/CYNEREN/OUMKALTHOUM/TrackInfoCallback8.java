/*
 * Handles a finished track info lookup: removes dialog 3, fills the activity's trackInfo fields
 * from the item and the result, then shows dialog 2.
 */
package com.CYNEREN.OUMKALTHOUM;

final class TrackInfoCallback8 implements TrackInfoListener3 {
    
    final Audio121116 mActivity;
    final AudioItem mItem;
    
    TrackInfoCallback8(Audio121116 activity, AudioItem item) {
        mActivity = activity;
        mItem = item;
    }
    
    @Override
    public final void onTrackInfo(TrackInfo result) {
        mActivity.removeDialog(3);
        mActivity.pendingItem = null;
        mActivity.trackInfoTitle = mItem.getTitle();
        
        // A null result leaves artist, album and year empty rather than null.
        if (result != null) {
            mActivity.trackInfoArtist = result.getArtist();
            mActivity.trackInfoAlbum = result.getAlbum();
            mActivity.trackInfoYear = result.getYear();
        } else {
            mActivity.trackInfoArtist = "";
            mActivity.trackInfoAlbum = "";
            mActivity.trackInfoYear = "";
        }
        
        mActivity.trackInfoShoutcast = "";
        mActivity.trackInfoDescription = mItem.getDescription();
        mActivity.trackInfoScrollY = 0;
        
        // The task reference is cleared before showDialog(2), and the scroll offset has been reset
        // to 0.
        mActivity.showingTrackInfo = true;
        mActivity.trackInfoTask = null;
        mActivity.showDialog(2);
    }
}
