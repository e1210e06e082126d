/*
 * Clears Audio121146's showingTrackInfo flag on any button click of its dialog, whichever button
 * was pressed.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class ClickFlagClearer implements DialogInterface.OnClickListener {
	final Audio121146 player;
	
	ClickFlagClearer(Audio121146 audio121146) {
		player = audio121146;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		player.showingTrackInfo = false;
	}

}
