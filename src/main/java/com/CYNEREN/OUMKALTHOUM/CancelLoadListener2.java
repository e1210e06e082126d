/*
 * When the progress dialog is cancelled, this stops any running track info task with interruption,
 * clears it and the item being fetched, and removes dialog 3. With no task running, it does
 * nothing.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class CancelLoadListener2 implements DialogInterface.OnCancelListener {
    CancelLoadListener2( final Audio121113 activity ) {
        audio = activity;
    }

    @Override
    public final void onCancel( final DialogInterface dialog ) {
        // Cancel any asynchronous track info task.
        if( audio.trackInfoTask != null ) {
            // Interrupt the loading.
            audio.trackInfoTask.cancel( true );
            audio.trackInfoTask = null;
            audio.gettingTrackInfoItem = null;

            // Remove the progress dialog.
            audio.removeDialog( 3 );
        }
    }

    final private Audio121113 audio;
}
