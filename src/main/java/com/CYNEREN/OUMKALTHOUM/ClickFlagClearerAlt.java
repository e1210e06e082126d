/*
 * Clears Audio121147's showingTrackInfo flag on any button click of its dialog, whichever button
 * was pressed.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class ClickFlagClearerAlt implements DialogInterface.OnClickListener {
	final Audio121147 player;
	
	ClickFlagClearerAlt(Audio121147 audio121147) {
		player = audio121147;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		player.showingTrackInfo = false;
	}

}
