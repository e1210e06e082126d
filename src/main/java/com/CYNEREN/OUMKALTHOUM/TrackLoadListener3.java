/*
 * Passes stream metadata for its item to the activity's setTrackInfoFor. On an error with code -1
 * or -3 it stores the URI in lastFetchedHtml; other codes are ignored.
 */
package com.CYNEREN.OUMKALTHOUM;

final class TrackLoadListener3 implements PlaybackListener3
{
	final Audio121142					activity;

	final AudioItem						item;

	TrackLoadListener3(final Audio121142 audio121142, final AudioItem audioItem)
	{
		activity 	= audio121142;
		item 		= audioItem;
	}

	@Override
	public final void onMetadata(StreamMetadata streamMetadata)
	{
		activity.setTrackInfoFor(this.item, streamMetadata);
	}

	@Override
	public final void onError(String uri, int code)
	{
		switch (code)
		{
			case -1:
			case -3:
			{
				activity.lastFetchedHtml = uri;
				break;
			}
			default:
				break;
		}
	}
}
