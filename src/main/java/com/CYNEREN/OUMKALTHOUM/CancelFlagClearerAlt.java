/*
 * Clears Audio121147's showingTrackInfo flag when the dialog it listens to is cancelled.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class CancelFlagClearerAlt implements DialogInterface.OnCancelListener {
	final Audio121147 player;
	
	CancelFlagClearerAlt(Audio121147 audio121147) {
		player = audio121147;
	}
	@Override
	public final void onCancel(DialogInterface dialog) {
		player.showingTrackInfo = false;
	}

}
