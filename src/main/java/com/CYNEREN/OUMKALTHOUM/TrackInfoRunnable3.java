/*
 * Shows track info from stream metadata: removes dialog 3, lets applyTrackInfo fill the fields,
 * resets the scroll offset to 0 and shows dialog 2.
 */
package com.CYNEREN.OUMKALTHOUM;

final class TrackInfoRunnable3 implements Runnable {
    
    final Audio121116 mActivity;
    final AudioItem mItem;
    final StreamMetadata mResult;
    
    TrackInfoRunnable3(Audio121116 activity, AudioItem item, StreamMetadata result) {
        mActivity = activity;
        mItem = item;
        mResult = result;
    }
    
    @Override
    public final void run() {
        mActivity.removeDialog(3);
        
        mActivity.applyTrackInfo(mItem, mResult);
        mActivity.trackInfoScrollY = 0;
        
        mActivity.showingTrackInfo = true;
        mActivity.showDialog(2);
        
        // Redraws all visible list rows afterwards.
        mActivity.getListView().invalidateViews();
    }
}
