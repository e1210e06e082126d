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

        Audio121114.setTrackInfo( audio, item, result );

        // Tell the controls to update their track info.
        Audio121114.updateTrackInfoView( audio );

        // Show the dialog.
        audio.showingTrackInfo = true;
        audio.showDialog( 2 );

        // Caching of the item's path starts only after the track info is set and the dialog
        // requested.
        Audio121114.startCaching( audio, item
                                    .getPath( 
                                      )
                                   );
    }

    final private Audio121114 audio;
    final private AudioItem item;
    final private StreamMetadata result;

}
