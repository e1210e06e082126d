/*
 * Listens to one item's load. Error codes -3 and -1 store their message in mLastBad7Html, and any
 * other code is ignored. Metadata goes to Audio121185.deliverTrackInfo together with the item this
 * listener was built for.
 */
package com.CYNEREN.OUMKALTHOUM;

final class PlaybackLoadListener implements PlaybackListener3
{
    final Audio121185 audio;
    final AudioItem item;
    
    PlaybackLoadListener(Audio121185 audio1, AudioItem audioitem)
    {
        this.audio = audio1;
        this.item = audioitem;
    }
    
    @Override
	public final void onError(String s, int i)
    {
        switch(i)
        {
            case -3: 
            case -1: 
                audio.mLastBad7Html = s;
                break;

            default:
                break;
        }
    }
    
    @Override
	public final void onMetadata(StreamMetadata streammetadata)
    {
    	Audio121185.deliverTrackInfo(audio, item, streammetadata);
    }
}
