/*
 * Closes dialog 3 and shows a long toast with R.string.unable_to_get_track_info, leaving
 * trackInfoTask and the other track-info fields untouched.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.Toast;

final class TrackErrorRunnable implements Runnable {
    
    final Audio121148 activity;
    
    TrackErrorRunnable(Audio121148 activity) {
        this.activity = activity;
    }
    
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
