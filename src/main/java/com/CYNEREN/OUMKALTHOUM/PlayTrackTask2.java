package com.CYNEREN.OUMKALTHOUM;

/**
 * Fills in the track info from the item and its metadata and shows the track
 * info dialog.
 */
final class PlayTrackTask2 implements Runnable {
    /**
     * result is the stream metadata copied into the track info before dialog 2 is shown.
     */
    PlayTrackTask2( final Audio121114 parent
                            , final AudioItem itemValue
                            , final StreamMetadata result
                            ) {
        audio = parent;
        item = itemValue;
        this.result = result;
    }

    @Override
    public final void run() {
        // Remove the dialog box associated with the track info task.
        audio.removeDialog( 3 );

        audio.setTrackInfo( item, result );

        // Tell the controls to update their track info.
        audio.trackInfoScrollY = 0;

        // Show the dialog.
        audio.showingTrackInfo = true;
        audio.showDialog( 2 );
    }

    final private Audio121114 audio;
    final private AudioItem item;
    final private StreamMetadata result;

}
