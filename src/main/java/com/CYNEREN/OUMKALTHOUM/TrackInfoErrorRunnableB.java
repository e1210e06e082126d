/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info message. It does not
 * touch loadTask or pendingItem.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.Toast;

final class TrackInfoErrorRunnableB implements Runnable {
        
        final Audio121173 activity;
        
        TrackInfoErrorRunnableB(Audio121173 activity) {
                this.activity = activity;
        }

        public final void run() {
                this.activity.removeDialog(3);
                Toast.makeText(this.activity,
                        R.string.unable_to_get_track_info,
                        Toast.LENGTH_LONG).show();
        }

}
