/*
 * Cancelling the dialog interrupts Audio121146's pending task, clears pendingItem and pendingTask,
 * and removes dialog 3; with no pending task it does nothing.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class LoadCancelListener4 implements DialogInterface.OnCancelListener {
	final Audio121146 player;
	
	LoadCancelListener4(Audio121146 audio121146) {
		player = audio121146;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		if (player.pendingTask != null) {
			player.pendingTask.cancel(true);
			player.pendingItem = null;
			player.pendingTask = null;
			player.removeDialog(3);
		}
	}

}
