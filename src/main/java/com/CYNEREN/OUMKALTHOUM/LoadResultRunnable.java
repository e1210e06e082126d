/*
 * Carries one item and its loaded StreamMetadata to the UI. When run, it removes dialog 3, applies
 * the metadata, resets the track-info scroll, sets showingTrackInfo and shows dialog 2, in that
 * order.
 */
package com.CYNEREN.OUMKALTHOUM;

final class LoadResultRunnable implements Runnable
{
    final Audio121185 audio;
    final AudioItem item;
    final StreamMetadata loadResult;
    
    LoadResultRunnable(Audio121185 audio1, AudioItem audioitem, StreamMetadata streammetadata)
    {
        this.audio = audio1;
        this.item = audioitem;
        this.loadResult = streammetadata;
    }
    
    @Override
	public final void run()
    {
        audio.removeDialog(3);
        Audio121185.applyStreamMetadata(audio, item, loadResult);
        Audio121185.resetTrackInfoScroll(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
