/*
 * Playback listener for one item: metadata is passed with the item to postTrackInfo, and errors
 * are only recorded.
 */
package com.CYNEREN.OUMKALTHOUM;

final class TrackLoadCallback6
    implements PlaybackListener3
{

    TrackLoadCallback6(Audio121164 audio121164, AudioItem audioitem)
    {
        audio = audio121164;
        item = audioitem;
    }

    @Override
    public final void onMetadata(StreamMetadata streammetadata)
    {
        audio.postTrackInfo(item, streammetadata);
    }

    @Override
    public final void onError(String source, int code)
    {
        // Codes -3 and -1 store the source string in lastBadHtml; any other code is ignored.
        switch (code)
        {
        case -3:
        case -1:
            audio.lastBadHtml = source;
            break;

        default:
            break;
        }
    }

    final Audio121164 audio;
    final AudioItem item;
}
