/*
 * Runs when track info cannot be fetched: removes dialog 3 and shows a long toast; pendingItem and
 * trackInfoTask are not touched here.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.Toast;

final class TrackInfoErrorRunnable8 implements Runnable {
    
    final Audio121116 mActivity;
    
    TrackInfoErrorRunnable8(Audio121116 activity) {
        mActivity = activity;
    }
    
    @Override
    public final void run() {
        mActivity.removeDialog(3);
        Toast.makeText(mActivity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
