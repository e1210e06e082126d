/*
 * Closes dialog 3, stores the item and its stream metadata as track info, and resets the scroll.
 * It then sets showingTrackInfo before showing dialog 2, and passes the item's URI to isNewHtml.
 */
package com.CYNEREN.OUMKALTHOUM;

final class PlaybackStartRunnable2
    implements Runnable
{

    PlaybackStartRunnable2(Audio121165 audio121165, AudioItem audioitem, StreamMetadata streammetadata)
    {
        audio = audio121165;
        item = audioitem;
        result = streammetadata;
    }

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        Audio121165.setTrackInfo(audio, item, result);
        Audio121165.resetTrackInfoScroll(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        Audio121165.isNewHtml(audio, item.getUri());
    }

    final Audio121165 audio;
    final AudioItem item;
    final StreamMetadata result;
}
