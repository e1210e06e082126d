/*
 * Clears Audio121146's showingTrackInfo flag when the dialog it is attached to is cancelled.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class CancelFlagClearer implements DialogInterface.OnCancelListener {
	final Audio121146 player;
	
	CancelFlagClearer(Audio121146 audio121146) {
		player = audio121146;
	}
	@Override
	public final void onCancel(DialogInterface dialog) {
		player.showingTrackInfo = false;
	}

}
