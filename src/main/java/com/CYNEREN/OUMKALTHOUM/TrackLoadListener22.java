package com.CYNEREN.OUMKALTHOUM;

final class TrackLoadListener22 implements PlaybackListener3
{
	final Audio121143						activity;

	final AudioItem								item;

	TrackLoadListener22(final Audio121143 audio121143, final AudioItem audioItem)
	{
		activity 	= audio121143;
		item 		= audioItem;
	}

	@Override
	public final void onMetadata(StreamMetadata streamMetadata)
	{
		Audio121143.access$3700(activity, this.item, streamMetadata);
	}

	/**
	 * Only codes -1 and -3 record the string in lastError. Every other code is ignored.
	 */
	@Override
	public final void onError(String par1, int par2)
	{
		String errMsg = "onError: " + par2 + " for: " + par1;				
		switch (par2)
		{
			case -1:
			case -3:
			{
				activity.lastError = par1;
				break;
			}
			default:
				break;
		}
	}
}
