package com.CYNEREN.OUMKALTHOUM;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows a long toast saying track info could not
 * be read.
 */
final class UnableToGetInfoToast implements Runnable {
    final Audio121127 activity;

    UnableToGetInfoToast(Audio121127 audio121127) {
        this.activity = audio121127;
    }

    @Override
    public void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
