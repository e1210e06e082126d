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
        // Shows dialog 2 with only the title and source from the item. Every other field is
        // blanked, so values from an earlier track never appear.
        mActivity.removeDialog(3);
        mActivity.updateTrackInfoMenu();
        mActivity.clearTrackInfoTask();
        mActivity.trackInfoTitle = mItem.getTitle();
        mActivity.trackInfoArtist = "";
        mActivity.trackInfoAlbum = "";
        mActivity.trackInfoYear = "";
        mActivity.trackInfoShoutcast = "";
        mActivity.trackInfoSource = mItem.getSource();
        mActivity.detectSeek();

        mActivity.showingTrackInfo = true;
        mActivity.showDialog(2);
    }
}
