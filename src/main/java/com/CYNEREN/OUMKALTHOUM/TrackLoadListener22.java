/*
 * Passes stream metadata for its item to the activity's deliverTrackInfo. On an error with code -1
 * or -3 it stores the URI in lastHtml; all other codes are ignored.
 */
package com.CYNEREN.OUMKALTHOUM;

final class TrackLoadListener22 implements PlaybackListener3
{
	final Audio121169						activity;

	final AudioItem								item;

	TrackLoadListener22(final Audio121169 audio121169, final AudioItem audioItem)
	{
		activity 	= audio121169;
		item 		= audioItem;
	}

	@Override
	public final void onMetadata(StreamMetadata streamMetadata)
	{
		Audio121169.deliverTrackInfo(activity, this.item, streamMetadata);
	}

	@Override
	public final void onError(String uri, int code)
	{
		switch (code)
		{
			case -1:
			case -3:
			{
				activity.lastHtml = uri;
				break;
			}
			default:
				break;
		}
	}
}
