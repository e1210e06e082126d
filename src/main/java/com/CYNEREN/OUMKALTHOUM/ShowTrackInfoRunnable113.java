package com.CYNEREN.OUMKALTHOUM;

/**
 * Fills the track info of Audio121113 from the item and its stream metadata and shows dialog 2.
 */
final class ShowTrackInfoRunnable113 implements Runnable {
    ShowTrackInfoRunnable113( final Audio121113 parent, final AudioItem itemValue, final StreamMetadata streamInfo ) {
        audio = parent;
        item = itemValue;
        this.streamInfo = streamInfo;
    }

    @Override
    public final void run() {
        audio.removeDialog( 3 );
        audio.setTrackInfo( item, streamInfo );
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog( 2 );
    }

    final private Audio121113 audio;
    final private AudioItem item;
    final private StreamMetadata streamInfo;
}
