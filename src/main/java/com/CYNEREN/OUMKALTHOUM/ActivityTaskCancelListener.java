/*
 * When the dialog is cancelled, this interrupts any running trackInfoLoadTask, drops it and the
 * pending track item, and removes dialog 3.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class ActivityTaskCancelListener implements DialogInterface.OnCancelListener {
	final Audio121171 activity;

	ActivityTaskCancelListener(Audio121171 audio121171) {
		this.activity = audio121171;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// If no load task is pending, the cancel has no effect.
		if (this.activity.trackInfoLoadTask != null) {
			this.activity.trackInfoLoadTask.cancel(true);
			this.activity.trackInfoLoadTask = null;
			this.activity.pendingTrackItem = null;
			this.activity.removeDialog(3);
		}
	}
}
