package com.CYNEREN.OUMKALTHOUM;

/**
 * Passes stream metadata on to the activity and keeps the HTML of some errors.
 */
final class TrackErrorListener implements PlaybackListener3 {
    /**
     * Keeps the activity and the item whose metadata is shown.
     */
    TrackErrorListener( final Audio121113 parent
                            , final AudioItem itemValue
                            ) {
        audio = parent;
        item = itemValue;
    }

    @Override
    public final void onMetadata( final StreamMetadata metadata ) {
        // Metadata for this listener's item is handed to the activity as it arrives.
        audio.showTrackInfo( item, metadata );
    }

    /**
     * Only codes -3 and -1 store the HTML in lastHtml. Any other code leaves the previous value
     * unchanged.
     */
    @Override
    public final void onError( final String html
                                    , final int code
                                    ) {
        // Save the HTML for error codes -3 and -1.
        switch( code ) {
            case -3 :
            case -1 : {
                audio.lastHtml = html;
                break;
            } default : {
                break;
            }
        }
    }

    final private Audio121113 audio;
    final private AudioItem item;
}
