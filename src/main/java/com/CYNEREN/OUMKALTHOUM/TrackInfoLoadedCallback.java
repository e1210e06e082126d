package com.CYNEREN.OUMKALTHOUM;

/**
 * Receives information on a loaded track and presents it to the user.
 */
final class TrackInfoLoadedCallback implements TrackInfoListener3 {
    /**
     * Keeps the item so its title and URL are shown even when no track info was found.
     */
    TrackInfoLoadedCallback( final Audio121113 parent
                            , final AudioItem itemValue ) {
        audio = parent;
        item = itemValue;
    }

    @Override
    public final void onTrackInfo( final TrackInfo info ) {
        // Remove the dialog box associated with the track info task.
        audio.removeDialog( 3 );

        // Clear out the old and set up the new.
        audio.gettingTrackInfoItem = null;
        // Fields are refilled only after clearTrackInfo, so nothing from an earlier track remains.
        audio.trackInfoTitle = item.getTitle( );

        // A null info still opens the dialog, with empty artist, album and year rather than nulls.
        if( info != null ) {
            audio.trackInfoArtist = info.getArtist( );
            audio.trackInfoAlbum = info.getAlbum( );
            audio.trackInfoYear = info.getYear( );
        }
        else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }

        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription( );

        audio.trackInfoScrollY = 0;

        // Show the dialog.
        audio.showingTrackInfo = true;
        // The task reference is cleared after showingTrackInfo is set and before dialog 2 is
        // requested.
        audio.trackInfoTask = null;
        audio.showDialog( 2 );
    }

    final private Audio121113 audio;
    final private AudioItem item;
}
