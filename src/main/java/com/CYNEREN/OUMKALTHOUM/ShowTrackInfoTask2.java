package com.CYNEREN.OUMKALTHOUM;

/**
 * Shows the track info dialog with only the item's title and URL.
 */
final class ShowTrackInfoTask2 implements Runnable {
    /**
     * Shows the item's title and URL without any lookup.
     */
    ShowTrackInfoTask2( final Audio121113 parent
                            , final AudioItem itemValue ) {
        audio = parent;
        item = itemValue;
    }

    @Override
    public final void run() {
        // Remove the dialog box associated with the track info task.
        audio.removeDialog( 3 );

        // Old values and the task reference are cleared first. Artist, album, year and Shoutcast
        // stay empty.
        audio.gettingTrackInfoItem = null;
        audio.trackInfoTask = null;

        // Simply put together an object to show.
        audio.trackInfoTitle = item.getTitle( );
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription( );

        audio.trackInfoScrollY = 0;

        // Show the dialog.
        audio.showingTrackInfo = true;
        // showingTrackInfo is set before dialog 2 is requested.
        audio.showDialog( 2 );
    }

    final private Audio121113 audio;
    final private AudioItem item;

}
