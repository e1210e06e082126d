package com.CYNEREN.OUMKALTHOUM;

import android.widget.Toast;

/**
 * Removes the progress dialog and tells the user the track info could not be
 * loaded.
 */
final class ShowUnableToLoadToastTask implements Runnable {
    ShowUnableToLoadToastTask( final Audio121113 parent ) {
        audio = parent;
    }

    @Override
    public final void run() {
        // Remove the dialog box associated with the track info task.
        audio.removeDialog( 3 );

        // Dialog 3 is removed first, so the failure toast never appears while it stays open.
        Toast.makeText( audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG ).show( );
    }

    final private Audio121113 audio;
}
