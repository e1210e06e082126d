/*
 * Cancelling the dialog interrupts Audio121147's trackInfoTask with cancel(true), clears
 * pendingTrackItem and trackInfoTask, and removes dialog 3; nothing happens when no task is
 * pending.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class LoadCancelListenerAlt implements DialogInterface.OnCancelListener {
	final Audio121147 player;
	
	LoadCancelListenerAlt(Audio121147 audio121147) {
		player = audio121147;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		if (player.trackInfoTask != null) {
			player.trackInfoTask.cancel(true);
			player.pendingTrackItem = null;
			player.trackInfoTask = null;
			player.removeDialog(3);
		}
	}

}
