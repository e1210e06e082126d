/*
 * Runs on an Audio121111 screen when track info cannot be obtained: it closes dialog 3 and shows a
 * long toast with that message.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.Toast;

final class NoItemPoster implements Runnable {
    final Audio121111 activity;

    NoItemPoster(final Audio121111 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
