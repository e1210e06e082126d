/*
 * Removes dialog 3 and shows a long toast saying track info could not be obtained. No track info
 * field is changed.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.Toast;

final class TrackInfoErrorRunnable17 implements Runnable {
    final Audio121160 owner;

    TrackInfoErrorRunnable17(Audio121160 audio) {
        this.owner = audio;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        // Dialog 3 is removed first.
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
