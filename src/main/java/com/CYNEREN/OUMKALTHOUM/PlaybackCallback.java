/*
 * Forwards stream metadata for its item to showTrackInfo and records the uri of certain errors.
 */
package com.CYNEREN.OUMKALTHOUM;

final class PlaybackCallback implements PlaybackListener3 {
    
    final Audio121116 mActivity;
    final AudioItem mItem;
    
    PlaybackCallback(Audio121116 activity, AudioItem item) {
        mActivity = activity;
        mItem = item;
    }
    
    @Override
    public final void onMetadata(StreamMetadata result) {
        mActivity.showTrackInfo(mItem, result);
    }

    @Override
    public final void onError(String uri, int error) {
        switch (error) {
            // Only codes -3 and -1 store the uri in lastHtml; other codes are ignored.
            case -3: case -1:
                mActivity.lastHtml = uri;
                break;
        }
    }
}
